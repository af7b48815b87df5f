package com.garneria.lib.core.intro

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Typeface
import android.os.Bundle
import android.preference.PreferenceManager
import c.c.a.c_2
import com.garneria.lib.core.BoolIds
import com.garneria.lib.core.ColorIds
import com.garneria.lib.core.ColorRes
import com.garneria.lib.core.ViewIds
import com.garneria.lib.core.home.Homescreen
import com.garneria.lib.core.util.dialog.Analytics

class FirstActivity : c.c.a.a_2() {
    private var prefs: SharedPreferences? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Analytics.logger.log("first_activity", "app_launch")

        prefs = PreferenceManager.getDefaultSharedPreferences(this)
        v(Typeface.createFromAsset(assets, "fonts/Roboto-Light.ttf"))

        // An absent flag reads as false, so the slides show on every launch until r() stores true.
        // After that, this activity only forwards to the home screen.
        if (!prefs!!.getBoolean("intro_seen", false)) {
            // Build the intro slides
            y(buildSlides())

            // Intro screen setup
            w(ViewIds.introConfig)
            x(ColorRes.introBackground)
            s(ColorRes.slideTitle)
            u("Get Started")
            t(ColorIds.doneIcon)
        } else {
            launchHome()
        }
    }

    private fun buildSlides(): List<c_2> {
        val list = ArrayList<c_2>()
        resolveDimen(150)
        resolveDimen(8)

        val showAdFree = resources.getBoolean(BoolIds.showAdFreeSlide)

        // Bg Color Logic
        val bg = ColorRes.slideBackground
        val title = ColorRes.slideTitle
        val desc = ColorRes.slideDescription

        // List order is slide order. With the resource flag on, the ad-free slide comes first and
        // there are five slides; otherwise there are four.
        if (showAdFree) {
             val slide = c_2("Ad-Free Version", 
                 "Enjoy ad-free version. All we need is your feedback to improve our app. Please rate us if you like our app.", 
                 ColorIds.imageAdFree)
             slide.q(bg)
             slide.t(title)
             slide.r(desc)
             slide.u(k(0, this)) 
             slide.s(k(0, this))
             list.add(slide)
        }

        // Slide 1
        val s1 = c_2("Unique Features", 
            "Search, auto scroll, share, copy, paragraph style, night mode, nearby churches and many more features to ease reading.", 
            ColorIds.imageUnique)
        s1.q(bg)
        s1.t(title)
        s1.r(desc)
        s1.u(k(0, this))
        s1.s(k(0, this))
        list.add(s1)

        // Slide 2
        val s2 = c_2("Share Beautifully", 
            "Sharing gods word on beautiful background images. Also control the transparency, text color, text size and background of the image.", 
            ColorIds.imageShare)
        s2.q(bg)
        s2.t(title)
        s2.r(desc)
        s2.u(k(0, this))
        s2.s(k(0, this))
        list.add(s2)

        // Slide 3
        val s3 = c_2("Mark Verses Wisely", 
            "Bookmark, underline, highlight verses to remember them differently. Add notes, color to bookmarks to filter them easily.", 
            ColorIds.imageMark)
        s3.q(bg)
        s3.t(title)
        s3.r(desc)
        s3.u(k(0, this))
        s3.s(k(0, this))
        list.add(s3)

        // Slide 4
        val s4 = c_2("Create Stories", 
            "Now, linking verses made easy using cross-reference feature. Create stories, paragraphs and essays by connecting verses across bible easily.", 
            ColorIds.imageStories)
        s4.q(bg)
        s4.t(title)
        s4.r(desc)
        s4.u(k(0, this))
        s4.s(k(0, this))
        list.add(s4)
        
        return list
    }

    private fun resolveDimen(size: Int): Int {
        return k(size, this).toInt()
    }
    
    override fun r() {
        Analytics.logger.log("first_activity", "setup_finished")
        // The flag is written before leaving, so the next launch skips the intro. apply() persists
        // it asynchronously.
        prefs?.edit()?.putBoolean("intro_seen", true)?.apply()
        launchHome()
    }
    
    private fun launchHome() {
        val homeIntent = Intent(this, Homescreen::class.java)
        // Pass extras if any
        intent.extras?.let {
            homeIntent.putExtras(it)
        }
        startActivity(homeIntent)
        // Finishing removes this screen from the back stack, so Back from the home screen does not
        // return here.
        finish()
    }
}
