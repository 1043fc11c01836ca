/*
 * Feeds a RecyclerView with one row per City in the list it was built with.
 * onAttachedToRecyclerView stores the RecyclerView, and onCreateViewHolder halves that
 * RecyclerView's layout height for each row's image area, so the adapter must be attached before
 * any holder is created. ViewHolder looks up a row's views once and sets their typefaces.
 * onBindViewHolder fills those views from the city and from that city's places read through
 * DataSource, styles the first row larger than the rest, and makes a tap open CitiesInfoActivity
 * for that city.
 */
package mx.eldanix.cityguide.various;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

import mx.eldanix.cityguide.CitiesInfoActivity;
import mx.eldanix.cityguide.R;
import mx.eldanix.cityguide.SplashActivity;
import mx.eldanix.cityguide.db.City;
import mx.eldanix.cityguide.db.DataSource;
import mx.eldanix.cityguide.db.Place;

public class CitiesAdapter extends RecyclerView.Adapter<CitiesAdapter.ViewHolder> {

    private List<City> dataArray = null;
    /**
     * Overwritten by every onCreateViewHolder call, so it refers only to the most recently created
     * holder, not to any particular row.
     */
    public ViewHolder holder = null;
    /**
     * Set only in onAttachedToRecyclerView; onCreateViewHolder reads its layout params, so it is
     * null until the adapter has been attached.
     */
    RecyclerView mRecyclerView;
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    public CitiesAdapter(List<City> dataArray)
    {
        super();
        // The list is kept as given, not copied, and getItemCount reads its size on each call, so
        // it must not be null and later changes to it show up in the rows.
        this.dataArray = dataArray;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
    {

        /**
         * The row view's context, used for typefaces, image loading, the database lookup and
         * starting the next screen; the click handler casts it to Activity.
         */
        public Context context;
        public ImageView image, see;
        public RelativeLayout imageLayout;
        public TextView title, durationText, stopsText, durationLabel, stopsLabel;

        public ViewHolder(View itemView) {
            super(itemView);

            context = itemView.getContext();


            title = (TextView) itemView.findViewById(R.id.titleText);
            durationText = (TextView) itemView.findViewById(R.id.durationText);
            stopsText = (TextView) itemView.findViewById(R.id.stopsText);
            durationLabel = (TextView) itemView.findViewById(R.id.durationLabel);
            stopsLabel = (TextView) itemView.findViewById(R.id.stopsLabel);

            image = (ImageView) itemView.findViewById(R.id.image);
            imageLayout = (RelativeLayout) itemView.findViewById(R.id.imageLayout);
            see = (ImageView) itemView.findViewById(R.id.imageViewSee);

            title.setTypeface(TypeFacesContainer.getInstance(context).getTypeFace(TypeFacesContainer.PROXIMA_NOVA_EXTRA_BOLD));
            durationLabel.setTypeface(TypeFacesContainer.getInstance(context).getTypeFace(TypeFacesContainer.PROXIMA_NOVA_BOLD));
            durationText.setTypeface(TypeFacesContainer.getInstance(context).getTypeFace(TypeFacesContainer.PROXIMA_NOVA_BOLD));
            stopsLabel.setTypeface(TypeFacesContainer.getInstance(context).getTypeFace(TypeFacesContainer.PROXIMA_NOVA_BOLD));
            stopsText.setTypeface(TypeFacesContainer.getInstance(context).getTypeFace(TypeFacesContainer.PROXIMA_NOVA_BOLD));
        }

    }

    @Override
    public CitiesAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_cities, viewGroup, false);

        holder = new ViewHolder(v);
        // Takes the height from the RecyclerView's layout params, not its measured height, so each
        // image area is half of the value set there; for example, 800 px gives 400 px.
        holder.imageLayout.getLayoutParams().height = mRecyclerView.getLayoutParams().height / 2;
        // Lets code that holds only the row view get its holder back through getTag.
        holder.itemView.setTag(holder);
        return holder;

    }

    @Override
    public int getItemCount()
    {
        return dataArray.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position)
    {

        SplashActivity.urlIntoImageView(viewHolder.context, dataArray.get(position).getImagemedium(), viewHolder.image);



        viewHolder.title.setText(dataArray.get(position).getName().toUpperCase());

        // Places are read with the device's current language code, so the stop count and duration
        // come from that language's data for this city.
        List<Place> places = DataSource.getInstance(viewHolder.context, Locale.getDefault().getLanguage()).selectPlacesByCity(dataArray.get(position).getIdCity());
        viewHolder.stopsText.setText("" + places.size());
        // Each place's duration is summed as minutes and shown in hours with at most one decimal;
        // for example, places of 40 and 60 give 100 / 60.0 = 1.67, shown as 1.7 hrs.
        int duration = 0;
        for (Place p : places)
            duration += p.getDuration();
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(1);
        viewHolder.durationText.setText(df.format(duration / 60.0) + " hrs.");



        // Any row other than the first keeps its labels but hides them, so the row height stays
        // the same. A recycled holder may have shown the other kind of row, so both kinds set
        // every field they change (the layout's sizes are a 16sp title and a 24dp square icon).
        if (position != 0)
        {
            viewHolder.durationLabel.setVisibility(View.INVISIBLE);
            viewHolder.durationText.setVisibility(View.INVISIBLE);
            viewHolder.stopsLabel.setVisibility(View.INVISIBLE);
            viewHolder.stopsText.setVisibility(View.INVISIBLE);
            viewHolder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            int imageSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, viewHolder.context.getResources().getDisplayMetrics());
            viewHolder.see.getLayoutParams().height = imageSize;
            viewHolder.see.getLayoutParams().width = imageSize;
        }
        else
        {
            // The first row shows its stop and duration figures, a 30sp title, and an icon 40dp
            // wide and 0.6 of that high; at a density of 2 that is 80 by 48 px.
            viewHolder.durationLabel.setVisibility(View.VISIBLE);
            viewHolder.durationText.setVisibility(View.VISIBLE);
            viewHolder.stopsLabel.setVisibility(View.VISIBLE);
            viewHolder.stopsText.setVisibility(View.VISIBLE);
            viewHolder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            int imageSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, viewHolder.context.getResources().getDisplayMetrics());
            viewHolder.see.getLayoutParams().height = (int) (imageSize * .6);
            viewHolder.see.getLayoutParams().width = imageSize;
        }

        // A new listener is set on every bind, replacing the one from the holder's previous row;
        // it looks up the city by the position captured at this bind.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), CitiesInfoActivity.class);
                intent.putExtra("idCity", dataArray.get(position).getIdCity());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // The city is passed as its id under the idCity key. Right after starting, the
                // context is cast to Activity to set the slide animation, which requires the row
                // to have been inflated in an Activity.
                viewHolder.context.startActivity(intent);

                ((Activity) viewHolder.context).overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);

            }


        });
    }


}
