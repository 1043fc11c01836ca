/*
 * Binds a list of Multimedia records to RecyclerView rows and makes a row click show that item in
 * the shared views of the hosting ContentActivity. Each bound row gets a thumbnail and a type
 * icon. Audio, image and video clicks first call resetContent, which releases the adapter's single
 * MediaPlayer and stops the shared VideoView. The click then shows the matching container and
 * starts loading; prepared callbacks start playback, hide the progress spinner and store the
 * duration in seconds. Type 3 passes a code to another installed app or offers its store page, and
 * type 4 is display only. Every audio, image and video click calls recordTime, which adds the
 * elapsed milliseconds to the previously timed multimedia id in times.
 */
package mx.eldanix.cityguide.various;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import mx.eldanix.cityguide.ContentActivity;
import mx.eldanix.cityguide.R;
import mx.eldanix.cityguide.SplashActivity;
import mx.eldanix.cityguide.db.DataSource;
import mx.eldanix.cityguide.db.Multimedia;
import mx.eldanix.cityguide.db.Place;

/**
 * Populates RecyclerView with Multimedia data
 */
public class MultimediaAdapter extends RecyclerView.Adapter<MultimediaAdapter.ViewHolder> {
    /**
     * Items shown by the adapter, indexed by adapter position; getItemCount reports its size and
     * every listener reads it through its captured position.
     */
    private List<Multimedia> multimedia;
    /**
     * The one audio player shared by all rows; each audio click creates a new one, and
     * resetContent releases it and sets it back to null.
     */
    private MediaPlayer mediaPlayer;
    /**
     * VideoView of the host screen, reused by every video row and stopped by resetContent.
     */
    private VideoView videoView;
    private Activity activity;
    /**
     * Set to the position of the most recently bound row, not the row that was clicked last.
     */
    private int currentSelected;
    /**
     * Multimedia id whose viewing time is currently being measured; recordTime uses it as the key
     * into times.
     */
    int currentSelectedMultimedia;
    /**
     * Epoch milliseconds when the current timing started; zero means nothing has been timed yet,
     * so the first click adds no time.
     */
    long timeStamp;
    /**
     * Position to item map filled during binding; recordTime reads it with the position captured
     * by a click listener.
     */
    private Map<Integer, Multimedia> multimedias = new HashMap<>();
    /**
     * Total milliseconds spent per multimedia id, added up across clicks by recordTime.
     */
    Map<Integer, Long> times = new HashMap<>();
    /**
     * Type codes compared with getMultimediaType; codes 3 and 4 are handled as plain literals in
     * onBindViewHolder.
     */
    public static final int AUDIO = 0;
    public static final int IMAGE = 1;
    public static final int VIDEO = 2;

    public MultimediaAdapter(List<Multimedia> mul, VideoView video, Activity act) {
        this.multimedia = mul;
        this.videoView = video;
        this.activity = act;
    }

    @Override
    public MultimediaAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_medias, parent, false);
        MultimediaAdapter.ViewHolder vh = new MultimediaAdapter.ViewHolder(v);
        // Stores the holder on the row view so it can be read back from the view alone.
        vh.itemView.setTag(vh);
        return vh;
    }

    public Map<Integer, Multimedia> getMultimedias() {
        return multimedias;
    }

    public void setMultimedias(Map<Integer, Multimedia> multimedias) {
        this.multimedias = multimedias;
    }

    public int getCurrentSelected() {
        return currentSelected;
    }

    public void setCurrentSelected(int currentSelected) {
        this.currentSelected = currentSelected;
    }

    @Override
    public int getItemCount() {
        return multimedia.size();
    }

    @Override
    public void onBindViewHolder(final MultimediaAdapter.ViewHolder holder, final int position) {

        // Recorded here so recordTime can find the item by position when that row is clicked.
        multimedias.put(position, multimedia.get(position));
        currentSelected = position;

        // A type outside 0 to 4 matches no case, and the row's thumbnail, icon and listener are
        // left as they were.
        switch (multimedia.get(position).getMultimediaType()) {
            case AUDIO:
                // Audio rows show the owning place's full image, looked up by the item's place id.
                SplashActivity.urlIntoImageView(holder.context, DataSource
                        .getInstance(holder.context, Locale.getDefault().getLanguage())
                        .selectPlace(multimedia.get(position).getIdPlaces())
                        .getImagefull(), holder.thumbnail);

                holder.icon.setImageDrawable(ContextCompat.getDrawable(holder.context, R.drawable.audio));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The place is found by reloading the multimedia by id from the database
                        // and then selecting its place.
                        DataSource dataSource = DataSource.getInstance(activity,
                                Locale.getDefault().getLanguage());
                        Place place = dataSource.selectPlace(dataSource.selectMultimedia(
                                multimedia.get(position).getIdMultimedia()).getIdPlaces());

                        // Stops any previous audio or video before the audio container is shown.
                        resetContent(place);
                        videoView.setVisibility(View.INVISIBLE);
                        activity.findViewById(R.id.touchImageRelativeLayout).setVisibility(View.INVISIBLE);
                        // Final so the prepared callback below can load the place image into it.
                        final ImageView image = (ImageView) activity.findViewById(R.id.contentAudioImageView);
                        image.setVisibility(View.VISIBLE);
                        // The spinner stays visible until onPrepared or the catch block hides it.
                        activity.findViewById(R.id.progress_dialog).setVisibility(View.VISIBLE);



                        ((ContentActivity) activity).currentMultimediaIdOnMain = multimedia.get(position).getIdMultimedia();
                        ((ContentActivity) activity).currentMultimediaTypeOnMain = multimedia.get(position).getMultimediaType();
                        try {

                            // A non-null result from selectFile is used as the source; null falls
                            // back to parsing the item's own URL.
                            String filePath = DataSource.getInstance(activity, Locale.getDefault().getLanguage())
                                    .selectFile(multimedia.get(position).getMultimediaURL());
                            if (filePath != null) {
                                // MediaPlayer.create returns null when the source cannot be
                                // opened, and the next line then throws into the catch block.
                                mediaPlayer = MediaPlayer.create(holder.context, Uri.parse(filePath));
                            } else {
                                mediaPlayer = MediaPlayer.create(holder.context, Uri.parse(multimedia.get(position).getMultimediaURL()));
                            }
                            // On preparation the callback loads the place image, starts playback,
                            // enables the start button, hides the spinner and stores the duration.
                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    DataSource dataSource = DataSource.getInstance(holder.context, Locale.getDefault().getLanguage());
                                    String imageUrl = dataSource.selectPlace(multimedia.get(position).getIdPlaces()).getImagefull();

                                    SplashActivity.urlIntoImageView(holder.context, imageUrl, image);

                                    mp.start();

                                    ((ContentActivity) activity).setStartButton(true);
                                    activity.findViewById(R.id.progress_dialog).setVisibility(View.INVISIBLE);
                                    // Integer division turns milliseconds into whole seconds, so
                                    // 95500 ms becomes 95.
                                    multimedia.get(position).setDuration(mp.getDuration() / 1000);
                                }
                            });
                        } catch (Exception e) {
                            // A failure above (such as no player for the file or stream) hides
                            // the spinner and says so, and the click still goes on to recordTime.
                            Log.e("MultimediaAdapter", e.toString());
                            activity.findViewById(R.id.progress_dialog).setVisibility(View.INVISIBLE);
                            Toast.makeText(activity, "This audio cannot be played", Toast.LENGTH_LONG).show();
                        }
                        recordTime(position);
                    }
                });
                break;
            case IMAGE:

                // Image rows use the image itself as the thumbnail, unlike the other types.
                SplashActivity.urlIntoImageView(holder.context, multimedia.get(position).getMultimediaURL(), holder.thumbnail);

                holder.icon.setImageDrawable(ContextCompat.getDrawable(holder.context, R.drawable.image));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final DataSource dataSource = DataSource.getInstance(activity,
                                Locale.getDefault().getLanguage());
                        Place place = dataSource.selectPlace(dataSource.selectMultimedia(
                                multimedia.get(position).getIdMultimedia()).getIdPlaces());

                        resetContent(place);
                        videoView.setVisibility(View.INVISIBLE);
                        activity.findViewById(R.id.contentAudioImageView).setVisibility(View.INVISIBLE);
                        // The zoomable image container is shown while the audio image and the
                        // video are hidden.
                        activity.findViewById(R.id.touchImageRelativeLayout).setVisibility(View.VISIBLE);

                        final TouchImageView bmImage = (TouchImageView) activity.findViewById(R.id.touchImage);
                        final ImageView minImage = (ImageView) activity.findViewById(R.id.imageMini);
                        ((ContentActivity) activity).currentMultimediaIdOnMain = multimedia.get(position).getIdMultimedia();
                        ((ContentActivity) activity).currentMultimediaTypeOnMain = multimedia.get(position).getMultimediaType();
                        // On load the bitmap goes to ContentActivity.setImage together with the
                        // item; failed loads and placeholders do nothing.
                        Target target = new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                ((ContentActivity) activity).setImage(bitmap, bmImage, multimedia.get(position));
                            }

                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {

                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {

                            }
                        };

                        // Keeps a strong reference so the target is not garbage collected while loading
                        minImage.setTag(target);

                        // The load is asynchronous, so the image appears only after the click
                        // handler has returned.
                        SplashActivity.urlIntoImageView(holder.context,
                                multimedia.get(position).getMultimediaURL(),
                                target);

                        // -1 marks an image as having no playback duration.
                        multimedia.get(position).setDuration(-1);
                        recordTime(position);
                    }
                });

                break;
            case VIDEO:

                // Video rows also use the place image as the thumbnail, not a frame of the video.
                SplashActivity.urlIntoImageView(holder.context, DataSource
                        .getInstance(holder.context, Locale.getDefault().getLanguage())
                        .selectPlace(multimedia.get(position).getIdPlaces())
                        .getImagefull(), holder.thumbnail);

                holder.icon.setImageDrawable(ContextCompat.getDrawable(holder.context, R.drawable.video));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Any exception in setup is only logged; recordTime below still runs.
                        try {

                            DataSource dataSource = DataSource.getInstance(activity,
                                    Locale.getDefault().getLanguage());

                            Place place = dataSource.selectPlace(dataSource.selectMultimedia(
                                    multimedia.get(position).getIdMultimedia()).getIdPlaces());

                            resetContent(place);
                            activity.findViewById(R.id.touchImageRelativeLayout).setVisibility(View.INVISIBLE);
                            activity.findViewById(R.id.contentAudioImageView).setVisibility(View.INVISIBLE);

                            videoView.setVisibility(View.VISIBLE);
                            activity.findViewById(R.id.progress_dialog).setVisibility(View.VISIBLE);
                            ((ContentActivity) activity).currentMultimediaIdOnMain = multimedia.get(position).getIdMultimedia();
                            ((ContentActivity) activity).currentMultimediaTypeOnMain = multimedia.get(position).getMultimediaType();
                            // The error dialog cannot be cancelled by back or outside touch and
                            // suggests downloading the content; returning true marks the error as
                            // handled by this listener.
                            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                @Override
                                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {

                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                                    alertDialog.setCancelable(false);
                                    // The dialog that is displayed is the one built by show()
                                    // below, after title, message and button are set.
                                    alertDialog.create();

                                    // Setting Dialog Title
                                    alertDialog.setTitle("Please try offline mode");

                                    // Setting Dialog Message
                                    alertDialog.setMessage("Perhaps your internet connection is too slow. For the best experience download this content first.");

                                    // on pressing OK button
                                    alertDialog.setNegativeButton("OK",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.cancel();
                                                }
                                            });

                                    alertDialog.show();
                                    activity.findViewById(R.id.progress_dialog).setVisibility(View.INVISIBLE);

                                    return true;
                                }
                            });
                            // Both listeners are registered before setVideoURI starts preparing,
                            // so they are in place when preparation finishes or fails.
                            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    videoView.start();
                                    ((ContentActivity) activity).setStartButton(true);
                                    activity.findViewById(R.id.progress_dialog).setVisibility(View.INVISIBLE);
                                    // VideoView reports milliseconds, which are stored as whole
                                    // seconds.
                                    multimedia.get(position).setDuration(videoView.getDuration() / 1000);
                                }
                            });

                            String filePath = DataSource.getInstance(activity, Locale.getDefault().getLanguage())
                                    .selectFile(multimedia.get(position).getMultimediaURL());
                            if (filePath != null) {
                                videoView.setVideoURI(Uri.parse(filePath));
                            } else {
                                videoView.setVideoURI(Uri.parse(multimedia.get(position).getMultimediaURL()));
                            }

                        } catch (Exception e) {
                            Log.e("Video Content", e.toString());
                        }
                        recordTime(position);
                    }
                });

                break;
            // Type 3 launches a separate app by package name and passes the item's URL field as a
            // code.
            case 3:

                SplashActivity.urlIntoImageView(holder.context, DataSource
                        .getInstance(holder.context, Locale.getDefault().getLanguage())
                        .selectPlace(multimedia.get(position).getIdPlaces())
                        .getImagefull(), holder.thumbnail);

                holder.icon.setImageDrawable(ContextCompat.getDrawable(holder.context, R.drawable.simpletips));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DataSource dataSource = DataSource.getInstance(activity,
                                Locale.getDefault().getLanguage());

                        Place place = dataSource.selectPlace(dataSource.selectMultimedia(
                                multimedia.get(position).getIdMultimedia()).getIdPlaces());

                        resetContent(place);

                        // Null when no launchable app with that package is installed, which leads
                        // to the dialog offering its store page.
                        Intent sendIntent = activity.getPackageManager().getLaunchIntentForPackage("mx.eldanix.simpletips");
                        String code = multimedia.get(position).getMultimediaURL();
                        if (sendIntent != null) {
                            if (code != null) {
                                // A null code sends nothing and shows a toast instead.
                                sendIntent.putExtra("ST_CODE", code);
                                // CLEAR_TOP brings an existing instance of the target activity
                                // forward instead of stacking a new one on top.
                                sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                activity.startActivity(sendIntent);
                            } else {
                                Toast.makeText(activity, "No SimpleTip", Toast.LENGTH_LONG).show();
                            }
                        } else {

                            // "Cancel" only closes the dialog; "Yes" opens the store page with
                            // ACTION_VIEW.
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                            alertDialog.setCancelable(false);
                            alertDialog.create();

                            // Setting Dialog Title
                            alertDialog.setTitle("There is not SimpleTip available");

                            // Setting Dialog Message
                            alertDialog.setMessage("Downloading SimpleTip");

                            // on pressing cancel button
                            alertDialog.setNegativeButton("Cancel",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    });

                            // on pressing Yes button, open the store page
                            alertDialog.setPositiveButton("Yes",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=mx.eldanix.simpletips"));
                                            activity.startActivity(intent);
                                        }
                                    });

                            // Showing Alert Message
                            alertDialog.show();
                        }


                    }
                });
                break;
            // Type 4 rows only get a thumbnail and an icon; no click listener is set.
            case 4:

                SplashActivity.urlIntoImageView(holder.context, DataSource
                        .getInstance(holder.context, Locale.getDefault().getLanguage())
                        .selectPlace(multimedia.get(position).getIdPlaces())
                        .getImagefull(), holder.thumbnail);

                holder.icon.setImageDrawable(ContextCompat.getDrawable(holder.context, R.drawable.see));
                break;
        }
    } //Carga de informacion en el layout

    /**
     * Looks up the thumbnail and icon views once per inflated row and keeps the row's context for
     * image loading and drawable lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public Context context;
        public ImageView thumbnail, icon;

        public ViewHolder(View view) {
            super(view);
            context = view.getContext();
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            icon = (ImageView) view.findViewById(R.id.icon);
        }
    }

    /**
     * Returns a frame of the video at the given path, or null when the source cannot be read. The
     * retriever is always released; from API 29 its release() may throw IOException, passed on.
     */
    public static Bitmap retrieveVideoFrameFromVideo(String videoPath) throws java.io.IOException {
        Bitmap bitmap = null;
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            // From API 14 the overload with a header map is used, which also accepts network URLs;
            // older versions use the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                mediaMetadataRetriever.setDataSource(videoPath, new HashMap<String, String>());
            else
                mediaMetadataRetriever.setDataSource(videoPath);
            // With no arguments getFrameAtTime returns a representative frame, which can itself be
            // null.
            bitmap = mediaMetadataRetriever.getFrameAtTime();

        } catch (Exception e) {
            // Failures from opening the source or extracting the frame are logged, and the method
            // then returns null.
            Log.e("MultimediaAdapter", e.getMessage() + ": \n\n" + e.toString());
        } finally {
            // The retriever is null here only if its constructor threw.
            if (mediaMetadataRetriever != null) {
                mediaMetadataRetriever.release();
            }
        }
        return bitmap;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public VideoView getVideoView() {
        return videoView;
    }

    public void setVideoView(VideoView videoView) {
        this.videoView = videoView;
    }

    /**
     * Shows the place name in upper case, releases the audio player and sets it to null so the
     * next audio click creates a new one, stops the video, disables the start button and hides the
     * spinner. An exception, for example a null place, skips the remaining steps and is only
     * logged.
     */
    public void resetContent(Place place) {
        try {
            ((TextView) activity.findViewById(R.id.placeName)).setText(place.getName().toUpperCase());
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if (videoView != null) {
                videoView.stopPlayback();
            }
            ((ContentActivity) activity).setStartButton(false);
            activity.findViewById(R.id.progress_dialog).setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            Log.e("ContentActivity", "Error in content reset");
        }
    }

    // Adds the time spent on the previously selected multimedia and starts timing the new one
    private void recordTime(int i) {
        // The item is read from the position map filled during binding, keyed by the clicked row's
        // position.
        int idMultimedia = multimedias.get(i).getIdMultimedia();

        // Example: a previous click at 10000 ms and this click at 25000 ms add 15000 ms to the
        // previously timed id; the first click only starts the timer.
        if (timeStamp != 0) {
            Long total = times.get(currentSelectedMultimedia);
            // An id with no entry yet starts from zero.
            total = total == null ? 0 : total;
            total = total + (Calendar.getInstance().getTimeInMillis() - timeStamp);
            times.put(currentSelectedMultimedia, total);
        }

        // The new item's time is added only when the next click calls this method, so the last
        // viewed item is not counted until then.
        timeStamp = Calendar.getInstance().getTimeInMillis();
        currentSelectedMultimedia = idMultimedia;

    }

    /**
     * Returns the map held by the adapter itself, so later clicks keep updating what the caller
     * received.
     */
    public Map<Integer, Long> getTimes() {
        return times;
    }

    public void setTimes(Map<Integer, Long> times) {
        this.times = times;
    }
}
