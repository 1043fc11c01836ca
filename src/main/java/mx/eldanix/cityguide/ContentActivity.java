/*
 * Shows the detail screen for one place: onCreate loads the place named by the intent's idPlace
 * extra, loads its full image through Picasso into a zoomable view with a framed thumbnail, and
 * fills a RecyclerView adapter with the sorted multimedia of that place and its related places.
 * currentMultimediaIdOnMain is the shared state that share, showInfo, showHours, onResume and
 * onPause read to find the current item and its place. Play and pause go to whichever MediaPlayer
 * or VideoView the adapter exposes. onResume registers a headset receiver that feeds the static
 * headphones flag, and onPause unregisters it and writes one metric row per adapter item.
 */
package mx.eldanix.cityguide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import mx.eldanix.cityguide.db.DataSource;
import mx.eldanix.cityguide.db.Multimedia;
import mx.eldanix.cityguide.db.MultimediaMetric;
import mx.eldanix.cityguide.db.Place;
import mx.eldanix.cityguide.various.MultimediaAdapter;
import mx.eldanix.cityguide.various.RadarScreen;
import mx.eldanix.cityguide.various.TouchImageView;

/**
 * Extends RadarScreen and overrides its goBack, showPlace and hidePlace to close with a slide
 * animation and to announce a different nearby place in a banner.
 */
public class ContentActivity extends RadarScreen {
    RecyclerView rv;
    /**
     * Read by share, showInfo, showHours, onResume and onPause; in this class only onCreate writes
     * it, setting it to the first item after sorting, so it stays 0 when there is no multimedia.
     */
    public int currentMultimediaIdOnMain = 0;
    /**
     * Only start reads this; the player toggle acts only for values 0 and 2, and this class never
     * changes it.
     */
    public int currentMultimediaTypeOnMain = 1;
    /**
     * Static, so every instance shares it; the headset receiver sets it, and sendMetrics records
     * it as 2 when true and 1 when false.
     */
    public static boolean headphones = false;
    /**
     * The filter and the receiver below are registered in onResume and unregistered in onPause, so
     * both must stay the same objects across those calls.
     */
    private IntentFilter intentFilterHeadPlug = new IntentFilter("android.intent.action.HEADSET_PLUG");
    private MusicIntentReceiver myActionHeadPlugReceiver = new MusicIntentReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        DataSource datasource;
        datasource = DataSource.getInstance(this, Locale.getDefault().getLanguage());
        // An intent without idPlace asks for place 0; the place must exist, because its name is
        // read right away.
        Place place = datasource.selectPlace(getIntent().getIntExtra("idPlace", 0));
        placeInRange(place, BY_SYS);
        ((TextView) findViewById(R.id.placeName)).setText(place.getName());
        ((TextView) findViewById(R.id.experiencesLabel)).setText(getResources().getString(R.string.experiences_in) + " " + place.getName());
        final TouchImageView bmImage = (TouchImageView) findViewById(R.id.touchImage);
        final ImageView minImage = (ImageView) findViewById(R.id.imageMini);

        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // The multimedia argument is null, so moving over the place image never sets any
                // item's zoomed flag.
                setImage(bitmap, bmImage, null);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        // Picasso keeps only a weak reference to a Target, so storing it as the thumbnail's tag
        // keeps it alive until the load ends.
        minImage.setTag(target);
        SplashActivity.urlIntoImageView(this, place.getImagefull(), target);
        rv = (RecyclerView) findViewById(R.id.multimediaRecyclerView);
        datasource = DataSource.getInstance(this, Locale.getDefault().getLanguage());
        List<Multimedia> multimedia = datasource.selectMultimediaByPlace(place.getIdPlaces());
        List<Place> relatedPlaces = datasource.selectRelatedPlacesWith(place.getIdPlaces());
        // Items of related places join the same list, so the adapter, the player toggle and the
        // metrics cover them as well.
        for (Place p: relatedPlaces) {
            multimedia.addAll(datasource.selectMultimediaByPlace(p.getIdPlaces()));
        }
        // Uses Multimedia's own ordering; whichever item sorts first becomes the current item
        // below.
        Collections.sort(multimedia);
        // The adapter gets the shared VideoView and this activity; start and onBackPressed later
        // ask it for its MediaPlayer or VideoView.
        MultimediaAdapter adapter = new MultimediaAdapter(multimedia,  (VideoView) findViewById(R.id.contentVideoView),this);
        rv.setAdapter(adapter);
        // With no item from the place or its related places, no item is current.
        if (!multimedia.isEmpty()) currentMultimediaIdOnMain = multimedia.get(0).getIdMultimedia();
    }

    /**
     * Shows a bitmap in the zoomable view and builds a thumbnail 20% of the screen width wide,
     * with a red frame that follows the visible part of the image. A non-null multimedia is
     * flagged as zoomed once the zoom differs from the value right after setZoom.
     */
    public void setImage(Bitmap bitmapImage, final TouchImageView bmImage, final Multimedia multimedia) {
        ImageView minImage = (ImageView) findViewById(R.id.imageMini);
        final RelativeLayout canvasV = (RelativeLayout) findViewById(R.id.imageMiniCanvas);
        // Emptying the canvas and adding the thumbnail back means repeated calls leave just one
        // frame view on top of it.
        canvasV.removeAllViews();
        canvasV.addView(minImage);

        //Image size on screen
        Display screenDisplay = getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        screenDisplay.getSize(size);
        // Zoom compares the image aspect ratio with the aspect of the area between the bars, and
        // always divides the larger by the smaller, so it is never below 1. For example, a
        // 2000x1000 image gives rAI 2. A width of 1080 with barsHeight 1620 gives rAC 0.667, so
        // the zoom is 3.
        float rAI = (float)bitmapImage.getWidth()/bitmapImage.getHeight();
        // These heights are only non-zero once both bars are laid out.
        int barsHeight = findViewById(R.id.actionBarLayout).getHeight()+ findViewById(R.id.mediasLayout).getHeight();
        float rAC = (float)size.x/barsHeight;
        float zoom;
        if( rAI> rAC){
            zoom = rAI/rAC;
        }else {
            zoom = rAC/rAI;
        }

        bmImage.setImageBitmap(bitmapImage);
        bmImage.setZoom(zoom);

        // The thumbnail keeps the image's aspect ratio: on a 1080-wide screen widthMini is 216,
        // and a 2000x1000 image gives 1000*216/2000 = 108 for heightMini.
        final int widthMini = Math.round(size.x * 0.2f);
        final int heightMini = bitmapImage.getHeight() * widthMini / bitmapImage.getWidth();
        minImage.setImageBitmap(Bitmap.createScaledBitmap(bitmapImage, widthMini,heightMini, false));
        // The frame starts one pixel inside the thumbnail bounds, framing the whole thumbnail
        // until the first move.
        final RectCanvas rectCanvas = new RectCanvas(this,1f,1f, widthMini-1, heightMini-1);
        RelativeLayout.LayoutParams rectLayoutParams = new RelativeLayout.LayoutParams(widthMini, heightMini);
        rectCanvas.setLayoutParams(rectLayoutParams);
        canvasV.addView(rectCanvas);
        // Baseline for onMove: only a zoom different from this marks the multimedia as zoomed.
        final float initialZoom = bmImage.getCurrentZoom();

        bmImage.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
            @Override
            public void onMove() {
                drawRectImageMini(widthMini, heightMini, bmImage, rectCanvas, canvasV);
                // Once set, the flag stays true; sendMetrics reports it as 1.
                if (initialZoom != bmImage.getCurrentZoom() && multimedia!= null) {
                    multimedia.setZoomed(true);
                }
            }
        });
    }

    /**
     * The zoomed rectangle's values are multiplied by the thumbnail size and inset by one pixel.
     * For example, with a 216x108 thumbnail and a rectangle of 0.25, 0.25, 0.75, 0.75, the frame
     * runs from 55,28 to 161,80.
     */
    private void drawRectImageMini(int width, int height, TouchImageView touchImage, RectCanvas rectCanvas, RelativeLayout canvasV) {
        if(touchImage.isZoomed()){
            // Brings the thumbnail area back after the else branch hid it.
            if(findViewById(R.id.imageMiniCanvas).getVisibility() == View.INVISIBLE){
                findViewById(R.id.imageMiniCanvas).setVisibility(View.VISIBLE);
            }
            RectF rect = touchImage.getZoomedRect();
            float left = rect.left * width +1;
            float top = rect.top * height +1;
            float right = rect.right * width -1;
            float bottom = rect.bottom *height -1;
            rectCanvas.reDraw(left,top,right,bottom);
        }else{
            // When not zoomed, the whole thumbnail area is hidden and the frame collapses to a
            // point.
            canvasV.setVisibility(View.INVISIBLE);
            rectCanvas.reDraw(0, 0, 0, 0);
        }
    }

    /**
     * The adapter's MediaPlayer takes priority; the VideoView is toggled only when there is no
     * MediaPlayer. The button state changes before the player does, and nothing happens for other
     * types or when neither player exists.
     */
    public void start(View view) {
        if(currentMultimediaTypeOnMain == 0 || currentMultimediaTypeOnMain == 2) {
            RecyclerView rv = (RecyclerView) findViewById(R.id.multimediaRecyclerView);
            MediaPlayer mp = ((MultimediaAdapter) rv.getAdapter()).getMediaPlayer();
            if (mp != null){
                if(mp.isPlaying()){
                    setStartButton(false);
                    mp.pause();
                }else{
                    setStartButton(true);
                    mp.start();
                }
            }else {
                VideoView vv = ((MultimediaAdapter) rv.getAdapter()).getVideoView();
                if (vv != null) {
                    if (vv.isPlaying()) {
                        setStartButton(false);
                        vv.pause();
                    } else {
                        setStartButton(true);
                        vv.start();
                    }
                }
            }
        }
    }

    /**
     * false gives the white start state, true the green pause state.
     */
    public void setStartButton(boolean isPlaying){
        if (!isPlaying) {
            ViewCompat.setBackgroundTintList(findViewById(R.id.startIcon),
                    getResources().getColorStateList(R.color.white));
            ((TextView) findViewById(R.id.startLabel)).setText(getString(R.string.start));
            ((TextView) findViewById(R.id.startLabel)).setTextColor(getResources().getColor(R.color.white));
        } else {
            ViewCompat.setBackgroundTintList(findViewById(R.id.startIcon),
                    getResources().getColorStateList(R.color.greenCityGuide));
            ((TextView) findViewById(R.id.startLabel)).setText(getString(R.string.pause));
            ((TextView) findViewById(R.id.startLabel)).setTextColor(getResources().getColor(R.color.greenCityGuide));
        }
    }

    @Override
    public void goBack(View v) {
        onBackPressed();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        MediaPlayer mp = ((MultimediaAdapter) rv.getAdapter()).getMediaPlayer();
        if (mp != null) {
            mp.release();
        }
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    /**
     * The shared link carries the current multimedia id, which is 0 when the place had no items.
     * Any exception while building or starting the chooser is only logged.
     */
    public void share(View view) {
        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT, "CityGuide");
            String sAux = "\n" + getResources().getString(R.string.sharing_message) + "\n\n";
            sAux = sAux + "http://app.example/share/operation/viewer/" + currentMultimediaIdOnMain + "\n\n";
            i.putExtra(Intent.EXTRA_TEXT, sAux);
            startActivity(Intent.createChooser(i, getResources().getString(R.string.choose_one)));
        } catch (Exception e) {
            Log.e("CityMapActivity", e.toString());
        }
    }

    public void showInfo(View view) {
        DataSource datasource;
        datasource = DataSource.getInstance(this, Locale.getDefault().getLanguage());
        // This shows the place owning the current multimedia, which can be a related place rather
        // than the one in the intent. With no current multimedia, it is the one in the intent.
        Multimedia current = datasource.selectMultimedia(currentMultimediaIdOnMain);
        Place place = datasource.selectPlace(current == null ? getIntent().getIntExtra("idPlace", 0) : current.getIdPlaces());
        if (place != null ) {
            TextView infoTextView = (TextView) findViewById(R.id.infoText);
            infoTextView.setText(place.getInfo());
            infoTextView.setClickable(true);

            infoTextView.setVisibility(View.VISIBLE);
            infoTextView.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.appear_scaley_from_bottom));
            // Only the info button and label turn green here; hideInfo resets both the info and
            // the hours buttons.
            findViewById(R.id.infoButton).setBackground(getResources().getDrawable(R.drawable.info_selected));
            ((TextView) findViewById(R.id.infoLabel)).setTextColor(getResources().getColor(R.color.greenCityGuide));
        }
    }

    /**
     * Resets both the info and the hours buttons, so it closes whichever panel showInfo or
     * showHours opened; the disappear animation starts before the text view is set to GONE.
     */
    public void hideInfo(View view) {
        TextView infoTextView = (TextView) findViewById(R.id.infoText);
        infoTextView.setClickable(false);
        infoTextView.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.disappear_scaley_from_top));
        infoTextView.setVisibility(View.GONE);
        findViewById(R.id.hoursButton).setBackground(getResources().getDrawable(R.drawable.hours));
        findViewById(R.id.infoButton).setBackground(getResources().getDrawable(R.drawable.info));
        ((TextView) findViewById(R.id.infoLabel)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.hoursLabel)).setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Chooses the place the same way showInfo does, then lists the seven days from Monday with
     * each day's hours.
     */
    public void showHours(View view) {
        DataSource datasource;
        datasource = DataSource.getInstance(this, Locale.getDefault().getLanguage());
        Multimedia current = datasource.selectMultimedia(currentMultimediaIdOnMain);
        Place place = datasource.selectPlace(current == null ? getIntent().getIntExtra("idPlace", 0) : current.getIdPlaces());
        if(place != null) {
                TextView infoTextView = (TextView) findViewById(R.id.infoText);
            String text = "";
            String[] daysOfWeek = {getResources().getString(R.string.monday), getResources().getString(R.string.tuesday),
                    getResources().getString(R.string.wednesday), getResources().getString(R.string.thursday), getResources().getString(R.string.friday),
                    getResources().getString(R.string.saturday), getResources().getString(R.string.sunday)};
            // Hours are comma-separated, one entry per day, starting on Monday. An empty entry
            // means closed; the -1 limit keeps trailing empty entries, so "9-5,9-5,,,,," shows
            // the other days closed. Missing entries throw and show n/a.
            String[] hours = place.getHours().split(",", -1);
            for (int i = 0; i < daysOfWeek.length; i++) {
                try {
                    text += daysOfWeek[i] + ": "
                            + (hours[i].equals("") ? getResources().getString(R.string.closed) : hours[i]) + "\n\n";
                } catch (Exception e) {
                    text += daysOfWeek[i] + ": " + getResources().getString(R.string.n_a) + "\n\n";
                }
            }
            infoTextView.setText(text);
            infoTextView.setClickable(true);

            infoTextView.setVisibility(View.VISIBLE);
            infoTextView.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.appear_scaley_from_bottom));
            findViewById(R.id.hoursButton).setBackground(getResources().getDrawable(R.drawable.hours_selected));
            ((TextView) findViewById(R.id.hoursLabel)).setTextColor(getResources().getColor(R.color.greenCityGuide));
        }
    }

    /**
     * A plain View that draws one red rectangle with a 5-pixel stroke from its stored corners;
     * reDraw replaces the corners and invalidates the view.
     */
    private class RectCanvas extends View {
        private float left;
        private float top;
        private float right;
        private float botton;

        public RectCanvas(Context context, float left, float top, float right, float botton) {
            super(context);
            this.left = left;
            this.top = top;
            this.right = right;
            this.botton = botton;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Paint paint = new Paint();
            paint.setARGB(255,255,0,0);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(5);
            canvas.drawRect(left, top,right,botton,paint);
        }

        public void reDraw(float left, float top, float right, float botton) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.botton = botton;
            invalidate(); // call onDraw above to paint
        }
    }

    @Override
    protected void showPlace(Place place){
        Log.d("Detection", "Place: "+place.getName());
        if(place.getIdPlaces() != getIntent().getIntExtra("idPlace", 0)) {
            ((TextView) findViewById(R.id.newPlaceText)).setText(place.getName());
            findViewById(R.id.newPlaceNotification).setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.enter_from_right);
            anim.setDuration(800);
            findViewById(R.id.newPlaceNotification).startAnimation(anim);
        }
    }

    @Override
    protected void hidePlace(){
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.exit_to_right);
        anim.setDuration(800);
        findViewById(R.id.newPlaceNotification).startAnimation(anim);
        findViewById(R.id.newPlaceNotification).setVisibility(View.INVISIBLE);
    }

    /**
     * This screen finishes first. A place id of -1 shows a toast and passes null to placeInRange.
     * Any other id opens a new ContentActivity with that place and the city read from the data
     * source.
     */
    public void showContent(View v) {
        finish();
        int idPlaces = getCurrentIdPlace();
        if(idPlaces == -1){
            Toast.makeText(this, "Place is not longer close", Toast.LENGTH_SHORT).show();
            placeInRange(null, BY_SYS);
        }else {
            DataSource datasource;
            datasource = DataSource.getInstance(this, Locale.getDefault().getLanguage());
            int idCity = datasource.selectPlace(idPlaces).getIdCity();
            Intent intent = new Intent(this, ContentActivity.class);
            intent.putExtra("idPlace", idPlaces);
            intent.putExtra("idCity", idCity);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            DataSource dataSource = DataSource.getInstance(this, Locale.getDefault().getLanguage());
            int idPlace = dataSource.selectMultimedia(currentMultimediaIdOnMain).getIdPlaces();
            Place place = dataSource.selectPlace(idPlace);
            ((MultimediaAdapter) rv.getAdapter()).resetContent(place);
        } catch (Exception ex) {
            //Do nothing
        }
        registerReceiver(myActionHeadPlugReceiver, intentFilterHeadPlug);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The receiver is unregistered before the try, so it is gone even if the reset or the
        // metrics throw. Since both share one try, a failure in resetContent skips sendMetrics.
        unregisterReceiver(myActionHeadPlugReceiver);
        try {
            DataSource dataSource = DataSource.getInstance(this, Locale.getDefault().getLanguage());
            int idPlace = dataSource.selectMultimedia(currentMultimediaIdOnMain).getIdPlaces();
            Place place = dataSource.selectPlace(idPlace);
            ((MultimediaAdapter) rv.getAdapter()).resetContent(place);
            sendMetrics();
        } catch (Exception ex) {
            Log.e("Metrics", "Failure sending metrics");
        }
    }

    /**
     * Writes one MultimediaMetric per non-null adapter item: the viewing time from getTimes in
     * whole seconds, the current time, the item's duration, zoomed as 1 or 0, headphones as 2 or
     * 1, and the battery percent. The log line computes the id and the timestamp again, so its
     * time can differ slightly from the stored one.
     */
    private void sendMetrics() {
        MultimediaAdapter adapter = (MultimediaAdapter) rv.getAdapter();
        for(Multimedia m: adapter.getMultimedias().values()) {
            if (m != null) {
                Long time = adapter.getTimes().get(m.getIdMultimedia());
                // An item with no recorded time gets 0, and the division truncates, so 4999 ms is
                // stored as 4.
                MultimediaMetric metric = new MultimediaMetric(m.getIdMultimedia(),
                        genUniqueDeviceId(this),
                        String.valueOf((time == null ? 0 : time) / 1000),
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()),
                        m.getDuration() + "",
                        (m.isZoomed() ? 1 : 0),
                        (headphones ? 2 : 1),
                        getBatteryLevel(this));

                DataSource datasource;
                datasource = DataSource.getInstance(this, Locale.getDefault().getLanguage());
                datasource.insert(metric);
                Log.d("Metrics", m.getIdMultimedia() + " ; " +
                        genUniqueDeviceId(this) + " ; " +
                        String.valueOf((time == null ? 0 : time) / 1000) + " ; " +
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " ; " +
                        m.getDuration() + " ; " +
                        (m.isZoomed() ? 1 : 0) + " ; " +
                        (headphones ? 2 : 1) + " ; " +
                        getBatteryLevel(this));
            }
        }
    }




    /**
     * Builds a UUID from hash codes: the Android ID fills the high 64 bits, and the telephony
     * device id and SIM serial fill the upper and lower halves of the low 64. Null values become
     * the text "null" through concatenation, and the same inputs always give the same UUID. A
     * SecurityException is logged and yields the empty string.
     */
    public static String genUniqueDeviceId(Context context) {
        String deviceId = "";
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String tmDevice, tmSerial, androidId;
            tmDevice = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();
            androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // The mask stops the serial's hash from sign-extending; a negative int would otherwise
            // set all 32 upper bits and wipe out the device-id half.
            UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
            deviceId = deviceUuid.toString();
        } catch (SecurityException e) {
            Log.e("Metrics", "It was not possible to create an unique device identifier. No permission granted by user to access Phone State ");
        }

        return deviceId;
    }

    public static int getBatteryLevel(Context context) {
        Intent batteryIntent = null;
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver only returns the sticky battery intent and keeps no
        // registration.
        batteryIntent = context.registerReceiver(null, ifilter);

        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // A level of 45 with a scale of 50 gives 0.9, which is returned as 90; if both extras are
        // missing, -1/-1 gives 100.
        float batteryPct = level / (float) scale;

        return Math.round(batteryPct * 100);
    }

    public static String getCurrentTimeStamp() {
        // Same format as the metric timestamp, using the default locale and time zone.
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        Date now = new Date();
        return sdfDate.format(now);
    }


    /**
     * Updates the static headphones flag from the headset broadcast's state extra, where 0 means
     * unplugged and 1 plugged; any other value, including a missing extra, only logs and leaves
     * the flag as it was.
     */
    private class MusicIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0:
                        headphones = false;
                        break;
                    case 1:
                        headphones = true;
                        break;
                    default:
                        Log.d("MetricsMultimedia", "I have no idea what the headset state is");
                }
            }
        }
    }
}
