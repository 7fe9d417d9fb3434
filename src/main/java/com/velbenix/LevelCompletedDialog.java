/*
 * Shows the level-completed popup and animates it in stages. onCreateDialog inflates the layout,
 * keeps its views in fields, starts the slide animations, and then reads the star count from the
 * GameState stats of the level named in the arguments. When the top part finishes sliding down,
 * the stars, buttons and title fade in. On the next draw up to three stars turn from off to on,
 * 400 ms apart, each with a particle burst, and the title pulses at 1000 ms. All delayed steps run
 * through one Handler, which onDestroyView clears.
 */
package com.velbenix;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbenix.utils.FontChangeHelper;
import com.plattysoft.leonids.ParticleSystem;

public class LevelCompletedDialog extends DialogFragment {

    /**
     * Bound to the looper of the thread that builds the fragment. Every delayed star and pulse
     * step is posted here so they can be cancelled together.
     */
    Handler handler = new Handler();

    ImageView firstStar;
    ImageView secondStar;
    ImageView thirdStar;
    ViewGroup starsContainer;
    ViewGroup popupRoot;
    ViewGroup buttonsContainer;
    TextView titleText;
    /**
     * Number of stars lit, taken from the level's cluesCompleted. Any value above 2 lights all
     * three, and 0 or less lights none.
     */
    int starsEarned;
    String levelName;

    /**
     * Fires 100 particles once from the given view. Up to 100 live at once, each for 900 ms with a
     * 500 ms fade-out, and they are drawn inside popupRoot so they stay within the dialog.
     */
    private void addParticlesToView(View view) {
        ParticleSystem particleSys = new ParticleSystem(this.getActivity(), 100, R.drawable.star_particle, 900);

        particleSys.setScaleRange(0.7f, 1.3f);

        particleSys.setSpeedRange(0.1f, 0.25f);
        // An angle of 90 points the constant acceleration down the screen, so the particles drift
        // downward as they spread.
        particleSys.setAcceleration(0.0001f, 90);

        particleSys.setRotationSpeedRange(90, 180);

        particleSys.setFadeOut(500,new AccelerateInterpolator());

        particleSys.setParentViewGroup(popupRoot);

        particleSys.oneShot(view, 100);

    }

    /**
     * Slides the top part down and the bottom part up together. Everything else waits for the top
     * slide to end.
     */
    private void initAnimations(final View root) {

        final View viewTop = root.findViewById(R.id.levelCompletedTop);
        Animation slideDown = AnimationUtils.loadAnimation(this.getActivity(), R.anim.slide_down);
        slideDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                starsContainer.setVisibility(View.VISIBLE);
                buttonsContainer.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);

                Animation fadeInButtons = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
                buttonsContainer.startAnimation(fadeInButtons);
                Animation fadeInStars = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
                starsContainer.startAnimation(fadeInStars);

                Animation fadeInTitle = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
                titleText.startAnimation(fadeInTitle);

                // Waits for the next draw of the root, after the views made visible above have
                // been laid out.
                root.getViewTreeObserver().addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            public boolean onPreDraw() {
                                // Removed first so the body runs once, not on every frame.
                                root.getViewTreeObserver().removeOnPreDrawListener(this);

                                // Shared by all three transitions: index 0 is the off star and
                                // index 1 the on star.
                                final Drawable[] drawables = new Drawable[]{
                                        getResources().getDrawable(R.drawable.start_big_off),
                                        getResources().getDrawable(R.drawable.start_big_on),
                                };

                                // Example with starsEarned = 2: star one animates at once, star
                                // two after 400 ms, and star three gets the off image.
                                if (starsEarned > 0) {
                                    final TransitionDrawable td1 = new TransitionDrawable(drawables);
                                    firstStar.setImageDrawable(td1);
                                    // A 1000 ms cross-fade from off to on.
                                    td1.startTransition(1000);

                                    addParticlesToView(firstStar);
                                } else {
                                    firstStar.setBackgroundResource(R.drawable.start_big_off);
                                }

                                if (starsEarned > 1) {

                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            final TransitionDrawable td2 = new TransitionDrawable(drawables);
                                            secondStar.setImageDrawable(td2);
                                            td2.startTransition(1000);

                                            addParticlesToView(secondStar);
                                        }
                                    }, 400);
                                } else {
                                    secondStar.setBackgroundResource(R.drawable.start_big_off);
                                }

                                if (starsEarned > 2) {
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            final TransitionDrawable td3 = new TransitionDrawable(drawables);
                                            thirdStar.setImageDrawable(td3);
                                            td3.startTransition(1000);

                                            addParticlesToView(thirdStar);
                                        }
                                    }, 800);
                                } else {
                                    thirdStar.setBackgroundResource(R.drawable.start_big_off);
                                }

                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        Animation pulse = AnimationUtils.loadAnimation(getActivity(), R.anim.pulse);
                                        titleText.startAnimation(pulse);
                                    }
                                }, 1000);


                                // Returning true lets the current frame draw.
                                return true;
                            }
                        });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        viewTop.startAnimation(slideDown);

        View viewBottom = root.findViewById(R.id.levelCompletedBottom);
        Animation slideUp = AnimationUtils.loadAnimation(this.getActivity(), R.anim.slide_up);
        viewBottom.startAnimation(slideUp);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Dialog dialog = new Dialog(getActivity(), R.style.Popups);
        dialog.setCanceledOnTouchOutside(false);
        View view = getActivity().getLayoutInflater().inflate(R.layout.popup_level_completed, null);
        dialog.setContentView(view);

        FontChangeHelper.replaceFonts(getActivity(), view.findViewById(R.id.popupLevelCompletedRoot));

        starsContainer = view.findViewById(R.id.levelCompletedStars);

        popupRoot = view.findViewById(R.id.popupLevelCompletedRoot);

        buttonsContainer = view.findViewById(R.id.levelCompletedButtons);

        firstStar = view.findViewById(R.id.levelCompletedStar1);
        secondStar = view.findViewById(R.id.levelCompletedStar2);
        thirdStar = view.findViewById(R.id.levelCompletedStar3);

        titleText = view.findViewById(R.id.txtLevelCompleted);

        // starsEarned is read only inside the slide-down end callback, so assigning it after this
        // call is still in time.
        initAnimations(popupRoot);

        // Requires arguments; LevelActivity always sets them before showing this dialog.
        levelName = getArguments().getString("currentLevelName");

        //calculate starsEarned
        starsEarned = GameState.getInstance(getActivity()).getLevelStats(levelName).cluesCompleted;

        return dialog;
    }

    /** The stars and the title's pulse that are still to come need the activity: they are dropped. */
    @Override
    public void onDestroyView() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * Adds the fragment with a plain commit and catches the IllegalStateException that commit
     * throws once the host activity has saved its state. In that case the popup is not shown.
     */
    @Override
    public void show(FragmentManager fm, String tag) {

        try {
            FragmentTransaction ft = fm.beginTransaction();

            ft.add(this, tag);
            ft.commit();
        } catch (IllegalStateException e) {
            Log.d("LevelCompletedDialog", "Exception", e);
        }
    }
}
