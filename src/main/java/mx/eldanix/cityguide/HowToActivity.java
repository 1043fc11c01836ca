/*
 * Runs a five-page tutorial in a ViewPager that the user leaves for the splash screen. The adapter
 * creates one SwipeFragment per page and passes the page index through the fragment's arguments.
 * The fragment uses that index to pick its images from IMAGE_NAME, its caption and its animation.
 * Page 0 is static, pages 1 and 2 replay a two-image crossfade without end, and pages 3 and 4
 * rotate through three images. If building the screen fails, onCreate falls back to the splash
 * screen, and pressing back brings up the launcher home screen instead of the previous activity.
 */
package mx.eldanix.cityguide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

public class HowToActivity extends FragmentActivity {

	/**
	 * Page count returned by the adapter; the switch in onCreateView handles positions 0 to 4.
	 */
	static final int NUM_ITEMS = 5;
	/**
	 * Drawable names looked up at runtime and used in order: one for page 0, two each for pages 1
	 * and 2, and three each for pages 3 and 4, so 1 + 2 + 2 + 3 + 3 = 11 entries. Adding a page
	 * means appending names and shifting the indices used in onCreateView.
	 */
	public static final String[] IMAGE_NAME = new String[] { "esp_01",
			"esp_02_a", "esp_02_b", "esp_03_a", "esp_03_b", "esp_04_a",
			"esp_04_b", "esp_04_c", "esp_05_a", "esp_05_b", "esp_05_c" };
	private ImageFragmentPagerAdapter imageFragmentPagerAdapter;
	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A failure while setting up the layout or pager lands in the catch below, which replaces
		// this screen with the splash activity.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_how_to);
			imageFragmentPagerAdapter = new ImageFragmentPagerAdapter(
					getSupportFragmentManager());

			viewPager = (ViewPager) findViewById(R.id.pager);
			viewPager.setAdapter(imageFragmentPagerAdapter);

		} catch (Exception e) {
			Log.e("HowTo", "Fix this!");
			Intent intent = new Intent(this, SplashActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			finish();
		}

	}

	/**
	 * Leaves the tutorial for the splash activity with a fade, and finishes this one so back does
	 * not return to it.
	 */
	public void onClick(View v) {
		Intent intent = new Intent(this, SplashActivity.class);

		startActivity(intent);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		finish();
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Creates a new SwipeFragment for a position. FragmentPagerAdapter keeps created fragments in
	 * the fragment manager and calls getItem only for positions it has not built yet.
	 */
	public static class ImageFragmentPagerAdapter extends FragmentPagerAdapter {

		public ImageFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return NUM_ITEMS;
		}

		@Override
		public Fragment getItem(int position) {
			return SwipeFragment.newInstance(position);
		}
	}

	/**
	 * Builds one tutorial page from the position in its arguments. It is static, with the default
	 * constructor, because the framework recreates fragments without an outer instance.
	 */
	public static class SwipeFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			final View swipeView = inflater.inflate(R.layout.fragment_how_to,
					container, false);

			try {

				// Caption view that every page fills.
				final TextView bottonimageView = (TextView) swipeView
						.findViewById(R.id.bottonimageView);

				int resId;

				Bundle bundle = getArguments();

				// getInt returns 0 when the key is missing, so a fragment without that argument
				// renders page 0.
				int position = bundle.getInt("position");
				switch (position) {
				case 0:
					final ImageView imageView = (ImageView) swipeView
							.findViewById(R.id.homeTitle);
					String imageFileName = HowToActivity.IMAGE_NAME[0];
					// getIdentifier resolves a drawable by name within this package and returns 0
					// when no such drawable exists; every image below is loaded this way.
					resId = getResources().getIdentifier(imageFileName,
							"drawable", "mx.eldanix.cityguide");
					imageView.setImageResource(resId);
					bottonimageView.setText(getResources().getText(
							R.string.manual_1));
					break;
				case 1:
					final ImageView imageView2A = (ImageView) swipeView
							.findViewById(R.id.homeTitle);
					final ImageView imageView2B = (ImageView) swipeView
							.findViewById(R.id.imageViewBack);
					// The leaving image plays tween_out and the entering one plays tween. Only the
					// tween instance carries a listener, so its length sets the pace of the loop.
					final Animation animationBack = AnimationUtils
							.loadAnimation(getContext(), R.anim.tween_out);
					final Animation animationReferenceBack = AnimationUtils
							.loadAnimation(getContext(), R.anim.tween);
					imageFileName = HowToActivity.IMAGE_NAME[1];
					resId = getResources().getIdentifier(imageFileName,
							"drawable", "mx.eldanix.cityguide");
					imageView2A.setImageResource(resId);
					imageFileName = HowToActivity.IMAGE_NAME[2];
					resId = getResources().getIdentifier(imageFileName,
							"drawable", "mx.eldanix.cityguide");
					imageView2B.setImageResource(resId);
					bottonimageView.setText(getResources().getText(
							R.string.manual_2));
					// When the entering animation ends, both animations restart on the same views,
					// so this transition replays from the start for as long as the views exist.
					animationReferenceBack
							.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									imageView2A.startAnimation(animationBack);
									imageView2B
											.startAnimation(animationReferenceBack);
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}
							});

					// Starts the first run; every later run comes from the listener above.
					imageView2A.startAnimation(animationBack);
					imageView2B.startAnimation(animationReferenceBack);
					break;
				case 2:
					final ImageView imageView3A = (ImageView) swipeView
							.findViewById(R.id.homeTitle);
					final ImageView imageView3B = (ImageView) swipeView
							.findViewById(R.id.imageViewBack);
					final Animation animationBack3 = AnimationUtils
							.loadAnimation(getContext(), R.anim.tween_out);
					final Animation animationReferenceBack3 = AnimationUtils
							.loadAnimation(getContext(), R.anim.tween);
					imageFileName = HowToActivity.IMAGE_NAME[3];
					resId = getResources().getIdentifier(imageFileName,
							"drawable", "mx.eldanix.cityguide");
					imageView3A.setImageResource(resId);
					imageFileName = HowToActivity.IMAGE_NAME[4];
					resId = getResources().getIdentifier(imageFileName,
							"drawable", "mx.eldanix.cityguide");
					imageView3B.setImageResource(resId);
					bottonimageView.setText(getResources().getText(
							R.string.manual_3));

					// Same restart loop as page 1, with its own animation objects so the two
					// pages' listeners stay separate.
					animationReferenceBack3
							.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									imageView3A.startAnimation(animationBack3);
									imageView3B
											.startAnimation(animationReferenceBack3);
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}
							});

					imageView3A.startAnimation(animationBack3);
					imageView3B.startAnimation(animationReferenceBack3);
					break;
				case 3:
					final ImageView imageView4A = (ImageView) swipeView
							.findViewById(R.id.homeTitle);
					final ImageView imageView4B = (ImageView) swipeView
							.findViewById(R.id.imageViewBack);
					final ImageView imageView4C = (ImageView) swipeView
							.findViewById(R.id.imageViewLast);
					// One tween_out instance plays on whichever image is leaving. Each entering
					// image gets its own tween instance because each carries a listener that
					// chooses the next step.
					final Animation animationBack4 = AnimationUtils
							.loadAnimation(getContext(), R.anim.tween_out);
					final Animation animationReferenceBack4 = AnimationUtils
							.loadAnimation(getContext(), R.anim.tween);
					final Animation animationReferenceBackC4 = AnimationUtils
							.loadAnimation(getContext(), R.anim.tween);
					final Animation animationReferenceBackAB4 = AnimationUtils
							.loadAnimation(getContext(), R.anim.tween);
					imageFileName = HowToActivity.IMAGE_NAME[5];
					resId = getResources().getIdentifier(imageFileName,
							"drawable", "mx.eldanix.cityguide");
					imageView4A.setImageResource(resId);
					imageFileName = HowToActivity.IMAGE_NAME[6];
					resId = getResources().getIdentifier(imageFileName,
							"drawable", "mx.eldanix.cityguide");
					imageView4B.setImageResource(resId);
					imageFileName = HowToActivity.IMAGE_NAME[7];
					resId = getResources().getIdentifier(imageFileName,
							"drawable", "mx.eldanix.cityguide");
					imageView4C.setImageResource(resId);
					bottonimageView.setText(getResources().getText(
							R.string.manual_4));

					// The three listeners form a cycle. When B finishes entering, C enters and B
					// leaves; when C finishes, A enters and C leaves; when A finishes, B enters
					// and A leaves, which returns to the start. In each step, the image that left
					// in the previous step is set to alpha 0 so that only the leaving and entering
					// images show.
					animationReferenceBack4
							.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									// A left during the previous step; alpha 0 keeps it hidden
									// once its animation is no longer running.
									imageView4A.setAlpha(0.0f);
									imageView4B.startAnimation(animationBack4);
									imageView4C
											.startAnimation(animationReferenceBackC4);
									// C was set to alpha 0 in an earlier step and must be opaque
									// again for its entry to be seen.
									imageView4C.setAlpha(1.0f);
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}
							});

					animationReferenceBackC4
							.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									imageView4B.setAlpha(0.0f);
									imageView4C.startAnimation(animationBack4);
									imageView4A
											.startAnimation(animationReferenceBackAB4);
									imageView4A.setAlpha(1.0f);
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}
							});

					animationReferenceBackAB4
							.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									imageView4C.setAlpha(0.0f);
									imageView4A.startAnimation(animationBack4);
									imageView4B
											.startAnimation(animationReferenceBack4);
									imageView4B.setAlpha(1.0f);
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}
							});

					// First step: A leaves while B enters, and C starts hidden until its turn in
					// the cycle.
					imageView4A.startAnimation(animationBack4);
					imageView4B.startAnimation(animationReferenceBack4);
					imageView4C.setAlpha(0.0f);
					imageView4B.setAlpha(1.0f);
					break;
				case 4:
					final ImageView imageView5A = (ImageView) swipeView
							.findViewById(R.id.homeTitle);
					final ImageView imageView5B = (ImageView) swipeView
							.findViewById(R.id.imageViewBack);
					final ImageView imageView5C = (ImageView) swipeView
							.findViewById(R.id.imageViewLast);
					final Animation animationBack5 = AnimationUtils
							.loadAnimation(getContext(), R.anim.tween_out);
					final Animation animationReferenceBack5 = AnimationUtils
							.loadAnimation(getContext(), R.anim.tween);
					final Animation animationReferenceBackC5 = AnimationUtils
							.loadAnimation(getContext(), R.anim.tween);
					final Animation animationReferenceBackAB5 = AnimationUtils
							.loadAnimation(getContext(), R.anim.tween);
					imageFileName = HowToActivity.IMAGE_NAME[8];
					resId = getResources().getIdentifier(imageFileName,
							"drawable", "mx.eldanix.cityguide");
					imageView5A.setImageResource(resId);
					imageFileName = HowToActivity.IMAGE_NAME[9];
					resId = getResources().getIdentifier(imageFileName,
							"drawable", "mx.eldanix.cityguide");
					imageView5B.setImageResource(resId);
					imageFileName = HowToActivity.IMAGE_NAME[10];
					resId = getResources().getIdentifier(imageFileName,
							"drawable", "mx.eldanix.cityguide");
					imageView5C.setImageResource(resId);
					bottonimageView.setText(getResources().getText(
							R.string.manual_5));

					// Same three-image rotation as page 3, using images 8 to 10 and separate
					// animation objects.
					animationReferenceBack5
							.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									imageView5A.setAlpha(0.0f);
									imageView5B.startAnimation(animationBack5);
									imageView5C
											.startAnimation(animationReferenceBackC5);
									imageView5C.setAlpha(1.0f);
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}
							});

					animationReferenceBackC5
							.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									imageView5B.setAlpha(0.0f);
									imageView5C.startAnimation(animationBack5);
									imageView5A
											.startAnimation(animationReferenceBackAB5);
									imageView5A.setAlpha(1.0f);
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}
							});

					animationReferenceBackAB5
							.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									imageView5C.setAlpha(0.0f);
									imageView5A.startAnimation(animationBack5);
									imageView5B
											.startAnimation(animationReferenceBack5);
									imageView5B.setAlpha(1.0f);
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}
							});

					imageView5A.startAnimation(animationBack5);
					imageView5B.startAnimation(animationReferenceBack5);
					imageView5C.setAlpha(0.0f);
					imageView5B.setAlpha(1.0f);
					break;
				default:
					break;
				}

			} catch (Exception e) {
			}
			// Exceptions while filling the page are swallowed, so the pager still gets the
			// inflated layout with whatever was set before the failure.
			return swipeView;
		}

		/**
		 * The position goes into the arguments bundle rather than a field because arguments are
		 * restored when the framework recreates the fragment.
		 */
		static SwipeFragment newInstance(int position) {
			SwipeFragment swipeFragment = new SwipeFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("position", position);
			swipeFragment.setArguments(bundle);
			return swipeFragment;
		}

	}
}
