/*
 * Shows a one-time intro slideshow, then sends the user on to the home screen. onCreate reads an
 * "intro_seen" flag from the default shared preferences. If the flag is unset, it fills and styles
 * the onboarder with the cards from buildSlides. Otherwise it calls launchHome at once. Pressing
 * the finish button stores the flag and goes through the same launchHome path, which copies the
 * launching intent's data and extras and then closes this activity.
 */
package com.garneria.lib.core.intro

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Typeface
import android.os.Bundle
import android.preference.PreferenceManager
import androidx.core.content.ContextCompat
import com.codemybrainsout.onboarder.AhoyOnboarderActivity
import com.codemybrainsout.onboarder.AhoyOnboarderCard
import com.garneria.lib.core.R
import com.garneria.lib.core.home.Homescreen
import com.garneria.lib.core.util.dialog.Analytics

class FirstActivity : AhoyOnboarderActivity() {
    /**
     * Assigned in onCreate before the flag is read; onFinishButtonPressed reaches it through safe
     * calls.
     */
    private var prefs: SharedPreferences? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Analytics.logger.log("first_activity", "app_launch")

        // Must be assigned before the flag check below, which dereferences it with !!.
        prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // Loads the typeface from the app's assets for the onboarder's text; createFromAsset
        // throws if that asset path is absent.
        setFont(Typeface.createFromAsset(assets, "fonts/Roboto-Light.ttf"))

        // An absent flag reads as false, so the slides show on every launch until onFinishButtonPressed()
        // stores true.
        // After that, this activity only forwards to the home screen.
        if (!prefs!!.getBoolean("intro_seen", false)) {
            // Build the intro slides
            setOnboardPages(buildSlides())

            // Intro screen setup
            setImageBackground(R.drawable.intro_background)
            // These setters only style the slideshow, so they run only in the branch that shows
            // slides.
            setColorBackground(R.color.intro_background)
            setActiveIndicatorColor(R.color.slide_title)
            setFinishButtonTitle("Get Started")
            setFinishButtonDrawableStyle(ContextCompat.getDrawable(this, R.drawable.ic_done))
        } else {
            // On later launches no slides are set; the activity hands off straight away.
            launchHome()
        }
    }

    /**
     * The list holds four cards, or five when the ad-free card is enabled, and that card always
     * comes first.
     */
    private fun buildSlides(): List<AhoyOnboarderCard> {
        val list = ArrayList<AhoyOnboarderCard>()
        resolveDimen(150)
        resolveDimen(8)

        // Read from a boolean resource, so resource qualifiers or build variants can switch the
        // ad-free slide on or off without code changes.
        val showAdFree = resources.getBoolean(R.bool.show_ad_free_slide)

        // Bg Color Logic
        val bg = R.color.slide_background
        // The same three colour resources are applied to every card, so all slides share one look.
        val title = R.color.slide_title
        val desc = R.color.slide_description

        if (showAdFree) {
             val slide = AhoyOnboarderCard("Ad-Free Version", 
                 "Enjoy ad-free version. All we need is your feedback to improve our app. Please rate us if you like our app.", 
                 R.drawable.image_ad_free)
             slide.setBackgroundColor(bg)
             slide.setTitleColor(title)
             slide.setDescriptionColor(desc)
             slide.setTitleTextSize(dpToPixels(0, this)) 
             slide.setDescriptionTextSize(dpToPixels(0, this))
             list.add(slide)
        }

        // Slide 1
        val s1 = AhoyOnboarderCard("Unique Features", 
            "Search, auto scroll, share, copy, paragraph style, night mode, nearby churches and many more features to ease reading.", 
            R.drawable.image_unique)
        s1.setBackgroundColor(bg)
        s1.setTitleColor(title)
        s1.setDescriptionColor(desc)
        s1.setTitleTextSize(dpToPixels(0, this))
        s1.setDescriptionTextSize(dpToPixels(0, this))
        list.add(s1)

        // Slide 2
        val s2 = AhoyOnboarderCard("Share Beautifully", 
            "Sharing gods word on beautiful background images. Also control the transparency, text color, text size and background of the image.", 
            R.drawable.image_share)
        s2.setBackgroundColor(bg)
        s2.setTitleColor(title)
        s2.setDescriptionColor(desc)
        s2.setTitleTextSize(dpToPixels(0, this))
        s2.setDescriptionTextSize(dpToPixels(0, this))
        list.add(s2)

        // Slide 3
        val s3 = AhoyOnboarderCard("Mark Verses Wisely", 
            "Bookmark, underline, highlight verses to remember them differently. Add notes, color to bookmarks to filter them easily.", 
            R.drawable.image_mark)
        s3.setBackgroundColor(bg)
        s3.setTitleColor(title)
        s3.setDescriptionColor(desc)
        s3.setTitleTextSize(dpToPixels(0, this))
        s3.setDescriptionTextSize(dpToPixels(0, this))
        list.add(s3)

        // Slide 4
        val s4 = AhoyOnboarderCard("Create Stories", 
            "Now, linking verses made easy using cross-reference feature. Create stories, paragraphs and essays by connecting verses across bible easily.", 
            R.drawable.image_stories)
        s4.setBackgroundColor(bg)
        s4.setTitleColor(title)
        s4.setDescriptionColor(desc)
        s4.setTitleTextSize(dpToPixels(0, this))
        s4.setDescriptionTextSize(dpToPixels(0, this))
        list.add(s4)
        
        return list
    }

    private fun resolveDimen(size: Int): Int {
        return dpToPixels(size, this).toInt()
    }
    
    /**
     * The flag is written with apply() before leaving, so the next onCreate takes the launchHome
     * branch.
     */
    override fun onFinishButtonPressed() {
        Analytics.logger.log("first_activity", "setup_finished")
        prefs?.edit()?.putBoolean("intro_seen", true)?.apply()
        launchHome()
    }
    
    /**
     * Used by both the first-run and the returning path, so any data or extras the activity was
     * opened with reach Homescreen either way.
     */
    private fun launchHome() {
        val homeIntent = Intent(this, Homescreen::class.java)
        // Pass the opened link (an invite link) on
        homeIntent.data = intent.data
        // Pass extras if any
        intent.extras?.let {
            // Extras are copied only when present; a launch without extras adds nothing.
            homeIntent.putExtras(it)
        }
        startActivity(homeIntent)
        // Finishing removes this activity from the back stack, so Back from the home screen does
        // not return to it.
        finish()
    }
}
