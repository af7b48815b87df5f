/*
 * Binds Church entries to list rows showing the name, the address, the straight-line distance in
 * miles from currentLocation and a Places photo loaded with Glide, or a placeholder. The adapter
 * keeps the caller's list, so changes there appear after a notify. Every row view uses the adapter
 * as its click listener and forwards taps to itemClickListener. setLocation must be called before
 * any row binds, because formatDistance reads currentLocation.
 */
package com.garneria.lib.core.location;

import android.app.Activity;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garneria.lib.core.R;
import com.garneria.lib.core.model.Church;

import java.util.ArrayList;

public class PlaceAdapter extends RecyclerView.Adapter<PlaceAdapter.PlaceViewHolder> implements View.OnClickListener {
    private ArrayList<Church> items;
    /**
     * Holds the item most recently bound; each bind overwrites it.
     */
    public Church boundChurch;
    public Location currentLocation;
    View.OnClickListener itemClickListener;

    public PlaceAdapter(Activity context,ArrayList<Church> churches) {
        // Keeps the caller's list itself, so changes made by the caller appear after a notify.
        this.items = churches;
    }

    // Distance from the current location in miles
    private String formatDistance(Church church) {
        Location churchLocation = new Location("");
        churchLocation.setLatitude(Double.valueOf(church.latitude));
        churchLocation.setLongitude(Double.valueOf(church.longitude));

        float distance = currentLocation.distanceTo(churchLocation);
        // The metres are divided by 1609, about one mile, and formatted to two decimals in the
        // default locale; for example, 4023 m gives "2.50".
        return String.format("%.02f",distance/1609);
    }

    @Override
    public void onBindViewHolder(PlaceViewHolder holder, int position) {
        boundChurch = items.get(position);
        holder.nameView.setText(boundChurch.name);
        holder.addressView.setText(boundChurch.address);
        holder.distanceView.setText(formatDistance(boundChurch)+" miles");
        // A church with no photo reference gets the placeholder.
        if(boundChurch.photoReference != null) {
            Glide.with(holder.itemView.getContext())
                    .load(holder.itemView.getContext().getString(R.string.places_url) + "photo?maxwidth=1000&maxheight=1000&photoreference=" + boundChurch.photoReference + "&key=YOUR_API_KEY")
                    .into(holder.photoView);
         } else {
            // Also clears a photo left on a recycled row, and cancels a load still under way for it.
            Glide.with(holder.itemView.getContext()).clear(holder.photoView);
            holder.photoView.setImageResource(R.drawable.church_placeholder);
        }
    }

    @Override
    public PlaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.church_list_item,parent,false);
        // One listener, the adapter, serves every row.
        v.setOnClickListener(this);
        return (new PlaceViewHolder(v));
    }

    public void setLocation(Location lastLocation) {
        this.currentLocation = lastLocation;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItemClickListener(View.OnClickListener onClickListener) {
        this.itemClickListener = onClickListener;
    }

    @Override
    public void onClick(View v) {
        // itemClickListener must be set before the first tap, or this call throws.
        itemClickListener.onClick(v);
    }

    public class PlaceViewHolder extends RecyclerView.ViewHolder{
        TextView nameView;
        TextView addressView;
        TextView distanceView;
        ImageView photoView;

        public PlaceViewHolder(View itemView) {
            super(itemView);
            // The views are looked up once per holder and reused each time the row is bound again.
            nameView = (TextView) itemView.findViewById(R.id.church_title);
            addressView = (TextView) itemView.findViewById(R.id.church_address);
            distanceView = (TextView) itemView.findViewById(R.id.church_distance);
            photoView = (ImageView) itemView.findViewById(R.id.church_photo);
        }
    }
}
