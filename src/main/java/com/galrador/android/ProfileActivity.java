/*
 * Shows one user's profile inside a fragment and lets the viewer act on it. onCreate decodes the
 * profile from the JSON "user" argument, or falls back to the logged-in user, and decides whether
 * the profile is the viewer's own. onCreateView then inflates the layout, and bindUI fills every
 * view and wires the listeners from the shared UserProfile field. Actions on another user's
 * profile (like, favourite, message, block, report) change UserProfile and the action panel at
 * once and call the remote service off the main thread; only block puts its flag back on failure.
 * A pull-to-refresh reloads the user from the service, replaces UserProfile and runs bindUI again.
 */
package com.galrador.android;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.EvbeVex.ODatingServices.ODResponseOfBoolean;
import com.EvbeVex.ODatingServices.ODResponseOfInt32;
import com.EvbeVex.ODatingServices.ODResponseOfPrivateMessageEntity;
import com.EvbeVex.ODatingServices.ODResponseOfUserEntity;
import com.EvbeVex.ODatingServices.PrivateMessageEntity;
import com.EvbeVex.ODatingServices.ReportEntity;
import com.EvbeVex.ODatingServices.UserEntity;
import com.actionbarsherlock.internal.nineoldandroids.animation.Animator;
import com.actionbarsherlock.internal.nineoldandroids.animation.AnimatorSet;
import com.actionbarsherlock.internal.nineoldandroids.animation.ObjectAnimator;
import com.actionbarsherlock.internal.nineoldandroids.view.animation.AnimatorProxy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galrador.android.Adapters.ProfilePicturesAdapter;
import com.galrador.android.UIObjects.PullToRefreshBase;
import com.galrador.android.UIObjects.PullToRefreshScrollView;
import com.galrador.android.Utilities.NetworkHandler;
import com.galrador.android.Utilities.NotifyUserHandler;
import com.galrador.android.Utilities.ProfileHelper;
import com.galrador.android.Utilities.RoundedImageView;
import com.galrador.android.Utilities.Utils;
import com.galrador.android.interfaces.IFrgamentNavBarEvents;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Works as a fragment: it inflates its view in onCreateView and reads getArguments. It implements
 * the nav-bar callback interface so that, only on the viewer's own profile, the first right
 * toolbar button routes to clickEditProfile.
 */
public class ProfileActivity extends BaseFragement implements IFrgamentNavBarEvents {


    /**
     * True when the shown profile's userId equals the logged-in credentials' userId. It is set
     * once in loadUserProfile and read by bindUI to choose the own-profile or other-profile
     * layout, and by onCreate to choose the toolbar.
     */
    boolean isMyProfile;
    /**
     * The profile being shown, shared by every listener and background task below. refreshUser
     * replaces it with the server's copy, and the action handlers change its flags and counts
     * (isFav, isIgnoreI, isMsg, isILike, likes) in place.
     */
    public UserEntity UserProfile;
    /**
     * Root view inflated in onCreateView. bindUI finds every child view through it, so it must be
     * set before bindUI runs.
     */
    View v;

    ImageButton ibAction;
    /**
     * Action panel shown on another user's profile. It starts INVISIBLE and is faded in and out by
     * openActionView.
     */
    LinearLayout actionView;
    ImageButton btnlike, btnmsg, btnfav, btnreport;
    ImageButton btnBlock;
    Button btnAdminDelete;

    ImageButton ibLikes;
    ImageButton ibViews;
    ImageButton ibUnread;

    RelativeLayout unreadContainer;

    ImageView imglike;
    ImageView imggender;
    ImageView imgview;
    ImageView imgfav;
    ImageView imginbox;
    ImageView ivCloseAction;

    TextView distance;
    TextView distancefrom;
    RoundedImageView smallMe;
    ImageView profileImage;
    TextView tvName, tvUnread;
    TextView tvSlogen, tvAboutMe, tvLookingForText, tvAge, tvCity, tvAgeRange, tvWeight, tvHeight, tvDistance;
    TextView tvEducation, tvOccupation, tvStatus, tvWantGender, tvGender, tvRegion, tvSmoking, tvLastSeen;
    TextView tvRelationTypeRange, tvLikesCount, tvViewsCount, tvFoodHabbit;
    GridView gvProfilepictures;
    LinearLayout images;

    /**
     * Pull-to-refresh wrapper around the profile's scroll view; pulling it starts refreshUser.
     */
    PullToRefreshScrollView scrollViewProfile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        v = inflater.inflate(R.layout.activity_profile, container, false);
        // The fragment lifecycle runs onCreate before onCreateView, so UserProfile and isMyProfile
        // are already set when bindUI reads them here.
        bindUI();

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This has to come first, because isMyProfile, which picks the toolbar below, is computed
        // inside loadUserProfile.
        loadUserProfile();

        if (isMyProfile) {
            // On the viewer's own profile this fragment becomes the toolbar handler and shows the
            // edit icon, so buttonRight1ClickedEvent opens the editor.
            ToolBarEvents = this;
            TopImg1Drawable = this.getResources().getDrawable(R.drawable.edit);
        } else {
            // On anyone else's profile both are cleared, so there is no edit button and no
            // handler.
            ToolBarEvents = null;
            TopImg1Drawable = null;
        }

    }

    /**
     * Picks the profile to show: first a JSON UserEntity under the "user" argument, otherwise a
     * UserEntity built from the logged-in user. It then sets isMyProfile by comparing user ids.
     */
    private void loadUserProfile() {

        Bundle args = getArguments();

        // With no arguments, or an empty bundle, the JSON step is skipped and only the fallback
        // below can supply a profile.
        if (args != null && !args.isEmpty()) {
            String userGson = args.getString("user");

            if (!Utils.IsNullOrEmptyString(userGson)) {
                Gson json = new Gson();
                // Gson needs the target Type to turn the JSON string into a UserEntity; the
                // anonymous TypeToken subclass supplies it.
                final Type DATA_TYPE = new TypeToken<UserEntity>() {
                }.getType();
                UserProfile = json.fromJson(userGson, DATA_TYPE);
            }
        }

        // Fallback for a missing or empty argument. It applies only when a current user exists
        // with a positive userId, and it shows the viewer their own profile.
        if (UserProfile == null && app.CurrentUser != null && app.CurrentUser.userId > 0)
            UserProfile = ProfileHelper.GetUserEntityFromMyUser(app.CurrentUser);

        // Precondition: by now a profile must have come from the arguments or from the current
        // user, since its userId is read directly. Example: credentials userId 42 with profile
        // userId 42 gives own-profile mode.
        isMyProfile = app.userCredentials.userId == UserProfile.userId;


    }

    /**
     * Finds all views through v, loads the pictures, fills the text from UserProfile, sets
     * visibility for own versus other profile, and finally wires the action listeners. It runs
     * from onCreateView and again after each successful refresh, so each run re-reads every field
     * and re-attaches every listener.
     */
    private void bindUI() {
        Resources res = getResources();

        profileImage = (ImageView) v.findViewById(R.id.profileImage);
        smallMe = (RoundedImageView) v.findViewById(R.id.btnMe);

        // The large photo and the small round avatar get the same URL, built from userId and
        // photoGuid. The image loader fetches and sets it asynchronously.
        ImageLoader.getInstance().displayImage(Utils.getProfilePicFromUserId(UserProfile.userId, UserProfile.photoGuid), profileImage);
        ImageLoader.getInstance().displayImage(Utils.getProfilePicFromUserId(UserProfile.userId, UserProfile.photoGuid), smallMe);

        actionView = (LinearLayout) v.findViewById(R.id.userActions);
        tvLikesCount = (TextView) v.findViewById(R.id.profile_likecount);
        tvViewsCount = (TextView) v.findViewById(R.id.profile_views_count);
        tvUnread = (TextView) v.findViewById(R.id.profile_unread);

        ibLikes = (ImageButton) v.findViewById(R.id.btnImgLikeCount);
        ibViews = (ImageButton) v.findViewById(R.id.btnImgViewCount);
        ibUnread = (ImageButton) v.findViewById(R.id.btnImgUnread);
        ivCloseAction = (ImageView) v.findViewById(R.id.action_close);

        unreadContainer = (RelativeLayout) v.findViewById(R.id.rltUnread);

        distance = (TextView) v.findViewById(R.id.search_distance);
        distancefrom = (TextView) v.findViewById(R.id.search_distance_fromu);

        btnlike = (ImageButton) v.findViewById(R.id.action_like);
        btnmsg = (ImageButton) v.findViewById(R.id.action_send_msg);
        btnfav = (ImageButton) v.findViewById(R.id.action_fav);
        btnreport = (ImageButton) v.findViewById(R.id.action_report);

        imglike = (ImageView) v.findViewById(R.id.search_img_like);
        imggender = (ImageView) v.findViewById(R.id.icon_gender);
        imgview = (ImageView) v.findViewById(R.id.search_img_view);
        imgfav = (ImageView) v.findViewById(R.id.search_img_fav);
        imginbox = (ImageView) v.findViewById(R.id.search_img_msg);

        tvName = (TextView) v.findViewById(R.id.tv_user_name);
        tvSlogen = (TextView) v.findViewById(R.id.profile_tv_slogen);
        tvAboutMe = (TextView) v.findViewById(R.id.profile_tv_who_am_i);
        tvLookingForText = (TextView) v.findViewById(R.id.profile_tv_lookingfor);

        tvAge = (TextView) v.findViewById(R.id.profile_tv_age);
        tvStatus = (TextView) v.findViewById(R.id.profile_tv_status);
        tvGender = (TextView) v.findViewById(R.id.profile_tv_gender);
        tvCity = (TextView) v.findViewById(R.id.profile_tv_city);
        tvRegion = (TextView) v.findViewById(R.id.profile_tv_region);
        tvWeight = (TextView) v.findViewById(R.id.profile_tv_weight);
        tvHeight = (TextView) v.findViewById(R.id.profile_tv_height);
        tvDistance = (TextView) v.findViewById(R.id.profile_tv_distance);

        tvSmoking = (TextView) v.findViewById(R.id.profile_tv_smoking);
        tvEducation = (TextView) v.findViewById(R.id.profile_tv_education);
        tvOccupation = (TextView) v.findViewById(R.id.profile_tv_occupation);

        tvWantGender = (TextView) v.findViewById(R.id.profile_tv_lookingfor_gender);
        tvAgeRange = (TextView) v.findViewById(R.id.profile_tv_lookingfor_age);
        tvRelationTypeRange = (TextView) v.findViewById(R.id.profile_tv_lookingfor_relationship);
        tvFoodHabbit = (TextView) v.findViewById(R.id.profile_tv_foodhabbit);
        tvLastSeen = (TextView) v.findViewById(R.id.txt_profile_last_seen);

        images = (LinearLayout) v.findViewById(R.id.profile_linear_images);

        btnBlock = (ImageButton) v.findViewById(R.id.profileBtnBlock);
        btnAdminDelete = (Button) v.findViewById(R.id.btn_admindelete);

        gvProfilepictures = (GridView) v.findViewById(R.id.listPictures);
        scrollViewProfile = (PullToRefreshScrollView) v.findViewById(R.id.scrollViewProfile);

        ibAction = (ImageButton) v.findViewById(R.id.btnAction);

        // Brings the action panel in line with the profile's current flags. The like, favourite
        // and block handlers call this again after each change.
        ProfileHelper.SetActionViewStatus(UserProfile, actionView, getActivity());


        scrollViewProfile.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Stamps the pull header with the current date and time, abbreviated, just before
                // the reload starts.
                scrollViewProfile.setLastUpdatedLabel(DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));


                // refreshUser always ends the pull through onRefreshComplete, even when the load
                // fails or the device is offline.
                refreshUser();
            }
        });


        // The grid is hidden when there are no extra pictures, so an empty adapter is never
        // attached; a refresh that brings pictures shows it again.
        if (UserProfile.profilePics != null && !UserProfile.profilePics.isEmpty()) {
            gvProfilepictures.setAdapter(new ProfilePicturesAdapter(getActivity(), UserProfile.profilePics, UserProfile.photoGuid));
            gvProfilepictures.setVisibility(View.VISIBLE);
        } else {
            gvProfilepictures.setVisibility(View.GONE);
        }

        tvName.setText(Utils.getUserTitle(UserProfile, getActivity()));

        // An empty or null slogan hides the line. Otherwise it is wrapped in double quotes and set
        // in italics; for example, the slogan Hi is shown as "Hi".
        if (Utils.IsNullOrEmptyString(UserProfile.slogen)) {
            tvSlogen.setVisibility(View.GONE);
        } else {
            tvSlogen.setVisibility(View.VISIBLE);
            tvSlogen.setText(String.format("\"%s\"", UserProfile.slogen));
            tvSlogen.setTypeface(null, Typeface.ITALIC);
        }

        tvAboutMe.setText(UserProfile.about);
        tvLookingForText.setText(UserProfile.lookingFor);
        tvAge.setText(String.valueOf(UserProfile.age));

        tvCity.setText(UserProfile.town);
        tvWeight.setText(String.valueOf(UserProfile.weight));
        tvHeight.setText(String.valueOf(UserProfile.height));
        tvOccupation.setText(UserProfile.occupation);
        // Shows the wanted age range as min-max; for example, 25 and 35 give "25-35".
        tvAgeRange.setText(String.format("%d-%d", UserProfile.ageLimitMinAge, UserProfile.ageLimitMaxAge));

        tvDistance.setText(Utils.GetDistanceStr(UserProfile.distance, getActivity()));

        // Each enum's getCode() is used as an index into a string-array resource, so every code
        // must be a valid index into its array. The gender array serves both the user's own gender
        // and the wanted gender.
        tvStatus.setText(res.getStringArray(R.array.profile_status)[UserProfile.relationStatus.getCode()]);
        tvGender.setText(res.getStringArray(R.array.profile_gender)[UserProfile.myGender.getCode()]);
        tvRegion.setText(res.getStringArray(R.array.profile_region)[UserProfile.region.getCode()]);
        tvSmoking.setText(res.getStringArray(R.array.profile_smoking)[UserProfile.smoking.getCode()]);
        tvEducation.setText(res.getStringArray(R.array.profile_education)[UserProfile.education.getCode()]);
        tvWantGender.setText(res.getStringArray(R.array.profile_gender)[UserProfile.wantGender.getCode()]);
        tvRelationTypeRange.setText(res.getStringArray(R.array.profile_relation)[UserProfile.relationWanted.getCode()]);
        tvFoodHabbit.setText(res.getStringArray(R.array.profile_food_habbit)[UserProfile.foodHabbit.getCode()]);

        imggender.setImageDrawable(Utils.getGenderResource(UserProfile, getActivity()));

        // Offline users show the last-seen text formatted with their lastUpdate; online users show
        // the online-now string instead.
        if (!UserProfile.isOnline)
            tvLastSeen.setText(String.format(getString(R.string.profile_last_seen), Utils.getStrDate2(UserProfile.lastUpdate)));
        else
            tvLastSeen.setText(getString(R.string.online_now));

        // The counters are capped for display: 1500 likes shows "999", while 42 shows "42". The
        // tap dialogs below use the uncapped values.
        int likes = UserProfile.likes > 999 ? 999 : UserProfile.likes;
        int views = UserProfile.views > 999 ? 999 : UserProfile.views;


        tvLikesCount.setText(String.valueOf(likes));
        tvViewsCount.setText(String.valueOf(views));

        if (isMyProfile) {
            // The unread count comes from the logged-in user, not from UserProfile. It is filled
            // only on the own profile, the one mode where its container is visible. It gets the
            // same 999 cap.
            int unreadCount = app.CurrentUser.unread > 999 ? 999 : app.CurrentUser.unread;
            tvUnread.setText(String.valueOf(unreadCount));
        }
        // The main photo opens the gallery at index 0, the slot openGallery reserves for it.
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery(0);
            }
        });

        gvProfilepictures.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // openGallery puts the main photo first, so grid position p maps to gallery index
                // p + 1; tapping the first grid item (0) opens index 1.
                openGallery(position + 1);
            }
        });

        //if profile belongs to current user
        if (isMyProfile) {
            // Own profile: the action button, action panel, block and admin controls, distance and
            // last-seen line are hidden, and the unread counter is shown instead. Distance is
            // INVISIBLE rather than GONE, so it keeps its space.
            ibAction.setVisibility(View.GONE);
            images.setVisibility(View.GONE);
            btnBlock.setVisibility(View.GONE);
            btnAdminDelete.setVisibility(View.GONE);
            tvDistance.setVisibility(View.INVISIBLE);
            unreadContainer.setVisibility(View.VISIBLE);
            tvLastSeen.setVisibility(View.GONE);
            actionView.setVisibility(View.GONE);

            Title = getString(R.string.menu_my_profile);
            analyticName = "/MyProfile";
        } else { //handle other user profile
            ibAction.setVisibility(View.VISIBLE);
            images.setVisibility(View.VISIBLE);
            btnBlock.setVisibility(View.VISIBLE);
            tvDistance.setVisibility(View.VISIBLE);
            unreadContainer.setVisibility(View.GONE);
            tvLastSeen.setVisibility(View.VISIBLE);
            // The panel is INVISIBLE rather than GONE, so it keeps its layout space while hidden;
            // ibAction reveals it through openActionView(true).
            actionView.setVisibility(View.INVISIBLE);

            // Another user's title is the menu_profile format filled with their first name.
            Title = String.format(getString(R.string.menu_profile), UserProfile.firstName);
            analyticName = "/UserProfile";
            // Only an admin viewer sees the delete button. For others it is INVISIBLE, which keeps
            // its space.
            if (app.CurrentUser.isAdmin) {
                btnAdminDelete.setVisibility(View.VISIBLE);
            } else {
                btnAdminDelete.setVisibility(View.INVISIBLE);
            }


        }
        // Listeners and indicator icons are wired last, after all views have been looked up and
        // both modes have set visibility.
        handleActionButtonsAndImages();
    }

    /**
     * true fades the panel in from alpha 0 to 1 over 1000 ms, and on API 11 and up it also spins
     * it a full turn. false does the reverse (fade to 0 with a -360 turn) and sets INVISIBLE only
     * when that animation ends.
     */
    private void openActionView(Boolean isOpen) {
        if (isOpen) {

            AnimatorSet set = new AnimatorSet();
            ObjectAnimator animation;
            // Before Honeycomb (API 11) views have no alpha or rotation properties, so the
            // nineoldandroids AnimatorProxy wraps the view. On those versions only alpha is
            // animated.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
                animation = ObjectAnimator.ofFloat(AnimatorProxy.wrap(actionView), "alpha", 0);
            else
                animation = ObjectAnimator.ofFloat(actionView, "alpha", 0);

            // A zero-duration animation drops alpha to 0 before the view becomes visible, so the
            // panel does not flash at full opacity before fading in.
            animation.setDuration(0);
            animation.start();
            actionView.setVisibility(View.VISIBLE);

            set.setDuration(0).start();

            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {

                set.playTogether(
                        ObjectAnimator.ofFloat(AnimatorProxy.wrap(actionView), "alpha", 1)
                );
            } else {

                set.playTogether(
                        ObjectAnimator.ofFloat(actionView, "rotation", 360),
                        ObjectAnimator.ofFloat(actionView, "alpha", 1)
                );

            }
            // Starts the fade-in over one second.
            set.setDuration(1000).start();
        } else {
            AnimatorSet set = new AnimatorSet();

            // Made VISIBLE first so the fade-out can be seen before the end listener hides it
            // again.
            actionView.setVisibility(View.VISIBLE);

            set.setDuration(0).start();


            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                set.playTogether(
                        ObjectAnimator.ofFloat(AnimatorProxy.wrap(actionView), "alpha", 0)
                );
            } else {

                set.playTogether(
                        ObjectAnimator.ofFloat(actionView, "rotation", -360),
                        ObjectAnimator.ofFloat(actionView, "alpha", 0)
                );

            }

            // Only onAnimationEnd acts; the other callbacks are empty.
            set.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Runs after the 1000 ms fade, so the panel leaves the screen only once it is
                    // fully transparent.
                    actionView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {


                }
            });
            set.setDuration(1000).start();

        }
    }

    /**
     * Builds two parallel lists for the full-screen viewer: the main photo first, then one URL per
     * extra picture id. Every caption is the user's first name. selected is an index into these
     * lists; with 3 extra pictures the lists hold 4 entries, and valid indexes are 0 to 3.
     */
    private void openGallery(int selected) {
        ArrayList<String> galleryImages = new ArrayList<String>();
        ArrayList<String> captions = new ArrayList<String>();

        // The main photo's URL comes from a different Utils helper than the one bindUI uses for
        // the thumbnails.
        galleryImages.add(Utils.getFullProfilePicFromUserId(UserProfile.userId, UserProfile.photoGuid));
        captions.add(UserProfile.firstName);
        if (UserProfile.profilePics != null) {
            // A null picture list leaves only the main photo, so the viewer gets a single entry.
            for (Number picId : UserProfile.profilePics) {
                galleryImages.add(
                        Utils.GetPictureUrl(picId.intValue(), UserProfile.photoGuid)
                );
                captions.add(UserProfile.firstName);
            }
        }


        // The lists and the index travel as extras under the keys IMAGEURL, IMAGECAPTION and
        // SELECTED.
        Intent intent = new Intent(getActivity(), FullScreenViewActivity.class);
        intent.putStringArrayListExtra("IMAGEURL", galleryImages);
        intent.putStringArrayListExtra("IMAGECAPTION", captions);
        intent.putExtra("SELECTED", selected);
        getActivity().startActivity(intent);
    }

    /**
     * Wires the panel open and close controls, the counter dialogs, the four indicator icons and
     * the action buttons (block, like, favourite, message, report). It is called at the end of
     * every bindUI run.
     */
    private void handleActionButtonsAndImages() {

        // Both the close icon and the small avatar fold the panel away; ibAction opens it and logs
        // an analytics event.
        ivCloseAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openActionView(false);
            }
        });
        smallMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openActionView(false);
            }
        });
        ibAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Utils.AnalyticEvent("ProfileAction");
                openActionView(true);
            }
        });

        ibLikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog shows the uncapped like count, so 1500 likes reads as 1500 here even
                // though the label shows 999.
                String msg = String.format(getString(R.string.action_notify_profile_like), UserProfile.likes);

                NotifyUserHandler.ShowDialogMessage(getString(R.string.app_title), msg, getActivity());
            }
        });
        ibViews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String msg = String.format(getString(R.string.action_notify_profile_views, UserProfile.views));

                NotifyUserHandler.ShowDialogMessage(getString(R.string.app_title), msg, getActivity());
            }
        });
        ibUnread.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the unread count from the application's current user, the same source
                // bindUI uses for the label.
                OneDateApplication app = (OneDateApplication) getActivity().getApplication();

                String msg = String.format(getString(R.string.action_notify_profile_unread, app.CurrentUser.unread));

                NotifyUserHandler.ShowDialogMessage(getString(R.string.app_title), msg, getActivity());
            }
        });

        // Each of the four indicators (liked me, viewed me, favourite, messaged) is dimmed to
        // alpha 50 of 255 when its data is absent. When the data is present, the icon is made
        // visible with a tap dialog naming the user.
        if (Utils.IsNullOrEmptyString(UserProfile.likedMeDate)) {
            imglike.setAlpha(50);
        } else {
            imglike.setVisibility(View.VISIBLE);
            imglike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    NotifyUserHandler.ShowDialogMessage(getActivity().getString(R.string.app_title),
                            String.format(getActivity().getString(R.string.notify_like), UserProfile.firstName), getActivity());
                }
            });
        }

        // An empty or null watchedMeDate dims the viewed-me icon.
        if (Utils.IsNullOrEmptyString(UserProfile.watchedMeDate)) {
            imgview.setAlpha(50);
        } else {
            imgview.setVisibility(View.VISIBLE);
            imgview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    NotifyUserHandler.ShowDialogMessage(getActivity().getString(R.string.app_title),
                            String.format(getActivity().getString(R.string.notify_view), UserProfile.firstName), getActivity());
                }
            });
        }

        // The favourite and messaged icons follow boolean flags rather than dates.
        if (!UserProfile.isFav) {
            imgfav.setAlpha(50);
        } else {
            imgfav.setVisibility(View.VISIBLE);
            imgfav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    NotifyUserHandler.ShowDialogMessage(getActivity().getString(R.string.app_title),
                            String.format(getActivity().getString(R.string.notify_fav), UserProfile.firstName), getActivity());
                }
            });
        }

        if (!UserProfile.isMsg) {
            imginbox.setAlpha(50);
        } else {
            imginbox.setVisibility(View.VISIBLE);
            imginbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    NotifyUserHandler.ShowDialogMessage(getActivity().getString(R.string.app_title),
                            String.format(getActivity().getString(R.string.notify_msg), UserProfile.firstName), getActivity());
                }
            });
        }

        // Block and unblock both go through clickBlock, which decides the direction from the
        // current flag.
        btnBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                clickBlock(v);

            }
        });
        // Liking updates the screen at once: the label shows likes + 1, and isILike is set before
        // the service call returns. For example, 10 likes shows 11 immediately. The call runs on
        // its own thread, off the main thread.
        btnlike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                tvLikesCount.setText(String.valueOf(UserProfile.likes + 1));

                NotifyUserHandler.ShowDialogMessage(getActivity().getString(R.string.app_title),
                        String.format(getActivity().getString(R.string.action_notify_like), UserProfile.firstName), getActivity());
                Thread likeThread = new Thread() {
                    @Override
                    public void run() {


                        app.service.AddUserLike(app.appCredentials, app.userCredentials, UserProfile.userId);


                        // The stored count rises by one only after the service call returns, on
                        // this background thread.
                        UserProfile.likes = ++UserProfile.likes;
                        Utils.AnalyticEvent("Liked Profile");


                    }
                };

                likeThread.start();

                // isILike is set on the UI thread so the panel refresh on the next line already
                // reflects the like.
                UserProfile.isILike = true;
                ProfileHelper.SetActionViewStatus(UserProfile, actionView, getActivity());
            }
        });
        // Toggles favourite. The branch reads the flag before it flips: not yet a favourite lights
        // the icon, attaches its explainer and confirms the add; already a favourite dims the icon
        // and confirms the removal.
        btnfav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!UserProfile.isFav) {
                    imgfav.setVisibility(View.VISIBLE);
                    imgfav.setAlpha(255);
                    imgfav.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            NotifyUserHandler.ShowDialogMessage(getActivity().getString(R.string.app_title),
                                    String.format(getString(R.string.notify_fav), UserProfile.firstName), getActivity());
                        }
                    });

                    NotifyUserHandler.ShowDialogMessage(getActivity().getString(R.string.app_title),
                            String.format(getString(R.string.action_notify_fav), UserProfile.firstName), getActivity());
                } else {
                    imgfav.setAlpha(50);

                    NotifyUserHandler.ShowDialogMessage(getActivity().getString(R.string.app_title),
                            String.format(getString(R.string.action_notify_fav_remove), UserProfile.firstName), getActivity());
                }

                // Flips the flag (the ternary is plain negation). The flip must happen before the
                // thread starts, because the thread reads the new value to choose add or remove.
                UserProfile.isFav = !UserProfile.isFav ? true : false;

                ProfileHelper.SetActionViewStatus(UserProfile, actionView, getActivity());

                Thread favThread = new Thread() {
                    @Override
                    public void run() {

                        // true after the flip means the user was just added, so AddUserFav is
                        // called; false calls RemoveUserFav.
                        if (UserProfile.isFav) {


                            app.service.AddUserFav(app.appCredentials, app.userCredentials, UserProfile.userId);
                            Utils.AnalyticEvent("Favourite Profile");

                        } else {

                            app.service.RemoveUserFav(app.appCredentials, app.userCredentials, UserProfile.userId);
                            Utils.AnalyticEvent("Remove Favourite Profile");

                        }

                    }
                };
                favThread.start();
            }
        });
        btnmsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A translucent dialog without a title bar, with the custom send layout; the
                // recipient's first name fills its address label.
                final Dialog pmDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
                pmDialog.setContentView(R.layout.custom_send_pm);
                ProgressBar progressPostMsg = (ProgressBar) pmDialog.findViewById(R.id.progressDialogSendMessage);
                Button btnDialogPostMessage = (Button) pmDialog.findViewById(R.id.btnDialogWallPostSendMessage);
                ImageView btnDialogCloseDialog = (ImageView) pmDialog.findViewById(R.id.btnDialogWallPostClose);
                final EditText txtDialogComment = (EditText) pmDialog.findViewById(R.id.txtDialogWallPost);
                Button btnCancel = (Button) pmDialog.findViewById(R.id.btnCancelDialog);
                TextView userPlace = (TextView) pmDialog.findViewById(R.id.tvPostDialogAddress);
                userPlace.setText(UserProfile.firstName);

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pmDialog.dismiss();
                    }
                });

                // The close icon clears the typed text before dismissing, while Cancel only
                // dismisses.
                btnDialogCloseDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        txtDialogComment.setText("");
                        pmDialog.dismiss();
                    }
                });

                btnDialogPostMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String comment = txtDialogComment.getText().toString();
                        // Empty text is rejected with the validation toast. Any non-empty text is
                        // accepted, including spaces only.
                        if (comment.length() > 0) {
                            // The send button is hidden and a spinner shown while sending, so the
                            // button can't be tapped again during the send.
                            btnDialogPostMessage.setVisibility(View.GONE);
                            progressPostMsg.setVisibility(View.VISIBLE);

                            new AsyncTask<Void, Void, ODResponseOfPrivateMessageEntity>() {
                                PrivateMessageEntity pm = null;

                                @Override
                                protected void onPreExecute() {

                                }

                                @Override
                                protected ODResponseOfPrivateMessageEntity doInBackground(Void... params) {

                                    // The message is built on the background thread: sender id and
                                    // name from the logged-in user, the recipient's id, the typed
                                    // text, a timestamp from getWSDateString, auto-delete off and
                                    // messageType 0.
                                    pm = new PrivateMessageEntity();
                                    pm.fromUser = app.userCredentials.userId;
                                    pm.toUser = UserProfile.userId;
                                    pm.senderName = app.CurrentUser.firstName;
                                    pm.message = comment;
                                    pm.sentTime = Utils.getWSDateString();
                                    pm.isAutoDelete = false;
                                    pm.messageType = 0;

                                    return app.service.SendPrivateMessage2(app.appCredentials, app.userCredentials, pm);
                                }

                                @Override
                                protected void onPostExecute(ODResponseOfPrivateMessageEntity result) {
                                    super.onPostExecute(result);
                                    // A send counts as successful only if the response is
                                    // non-null, marked successful, carries data, and has a
                                    // positive msgId. Only then is the message stored locally and
                                    // the dialog closed. Otherwise the dialog stays open for
                                    // another try, and the profile is not marked as messaged.
                                    boolean sent = result != null && result.isSuccess && result.data != null && result.data.msgId > 0;
                                    if (sent) {
                                        // The server's returned entity, which carries the msgId,
                                        // is what gets stored; the local pm is not.
                                        app.AddNewMessage(result.data, false);

                                        pmDialog.dismiss();
                                    } else {
                                        Toast.makeText(getActivity(), getActivity().getString(R.string.global_err), Toast.LENGTH_LONG).show();
                                    }

                                    // The button comes back in both outcomes, so a failed send can
                                    // be retried from the still-open dialog.
                                    btnDialogPostMessage.setVisibility(View.VISIBLE);
                                    progressPostMsg.setVisibility(View.GONE);
                                    if (!sent)
                                        return;

                                    // Success only: log the event, mark the profile as messaged,
                                    // and light the inbox icon with its explainer, as bindUI would
                                    // after a refresh.
                                    Utils.AnalyticEvent("Sent Private Message");
                                    UserProfile.isMsg = true;
                                    imginbox.setVisibility(View.VISIBLE);
                                    imginbox.setAlpha(255);
                                    imginbox.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            NotifyUserHandler.ShowDialogMessage(getActivity().getString(R.string.app_title),
                                                    String.format(getActivity().getString(R.string.notify_msg), UserProfile.firstName), getActivity());
                                        }
                                    });
                                }
                            }.execute();

                        } else {
                            Toast.makeText(getActivity(), getActivity().getString(R.string.speed_post_validation_error), Toast.LENGTH_LONG).show();
                        }


                    }
                });

                pmDialog.show();
                // Set after show so the keyboard opens together with the dialog.
                pmDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });

        // Reporting opens the reason dialog in clickReportUser.
        btnreport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                clickReportUser();

            }
        });
    }

    /**
     * Toggles block with an optimistic update. onPreExecute runs on the UI thread before the
     * background work, so doInBackground sees the already-flipped isIgnoreI and calls AddUserBlock
     * or RemoveUserBlock to match. Example: not blocked (false) becomes true, then AddUserBlock
     * runs; on failure it goes back to false.
     */
    public void clickBlock(View sender) {
        new AsyncTask<Void, Void, ODResponseOfBoolean>() {

            @Override
            protected void onPreExecute() {

                UserProfile.isIgnoreI = !UserProfile.isIgnoreI;

                // The panel reflects the new state while the request is in flight.
                ProfileHelper.SetActionViewStatus(UserProfile, actionView, getActivity());

            }


            @Override
            protected ODResponseOfBoolean doInBackground(Void... params) {


                ODResponseOfBoolean response = null;

                // Offline means no call and a null response, which onPostExecute handles like a
                // failure.
                if (NetworkHandler.isOnline(getActivity()) == true) {
                    if (UserProfile.isIgnoreI)
                        response = app.service.AddUserBlock(app.appCredentials, app.userCredentials, UserProfile.userId);
                    else
                        response = app.service.RemoveUserBlock(app.appCredentials, app.userCredentials, UserProfile.userId);


                }


                return response;
            }

            @Override
            protected void onPostExecute(ODResponseOfBoolean result) {

                // When offline or on failure the flag flips back and an error shows. Otherwise the
                // confirmation text is chosen from the local flag.
                if (result == null || !result.isSuccess) {
                    UserProfile.isIgnoreI = !UserProfile.isIgnoreI;
                    ProfileHelper.SetActionViewStatus(UserProfile, actionView, getActivity());
                    NotifyUserHandler.ShowToastMessage(getString(R.string.try_agian), getActivity());
                } else if (UserProfile.isIgnoreI)
                    NotifyUserHandler.ShowDialogMessage(getActivity().getString(R.string.app_title), String.format(getActivity().getString(R.string.blocked_success), UserProfile.firstName), getActivity());
                else {
                    NotifyUserHandler.ShowDialogMessage(getActivity().getString(R.string.app_title), String.format(getActivity().getString(R.string.block_remove), UserProfile.firstName), getActivity());

                }

            }
        }.execute();


    }

    /**
     * Shows the profile editor in fragment_container. It hides the fragment the application
     * records as active, then reuses an editor found by the tag "frageditprofile" or adds a new
     * one. Only the first open adds a back-stack entry under that tag. It then records the editor
     * as active and sets CurrentPage to 0.
     */
    public void clickEditProfile(View sender) {


        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.hide(app.activeFragement);
        String tag = "frageditprofile";

        // Looking the editor up by tag keeps a second open from stacking another instance on top
        // of the first.
        EditMyProfileActivity fragment = (EditMyProfileActivity) fragmentManager.findFragmentByTag(tag);

        if (fragment != null)
            fragmentTransaction.show(fragment);
        else {
            fragment = new EditMyProfileActivity();
            fragmentTransaction.add(R.id.fragment_container, fragment, tag);
            fragmentTransaction.addToBackStack(tag);
        }

        // The fragment goes onto the app's own navigation stack before the transaction commits.
        Utils.addToNavigationStack(fragment, getActivity());
        fragmentTransaction.commit();
        app.activeFragement = fragment;
        app.CurrentPage = 0;


    }

    /**
     * Reuses the message-dialog layout for a report: the title is report_user followed by the
     * first name, with a reason subtitle and a hint. The reason needs at least 5 characters, so
     * "spam" (4) is rejected and "spam!" is accepted.
     */
    public void clickReportUser() {
        final Dialog pmDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        pmDialog.setContentView(R.layout.custom_send_pm);
        ProgressBar progressPostMsg = (ProgressBar) pmDialog.findViewById(R.id.progressDialogSendMessage);
        Button btnDialogPostMessage = (Button) pmDialog.findViewById(R.id.btnDialogWallPostSendMessage);
        ImageView btnDialogCloseDialog = (ImageView) pmDialog.findViewById(R.id.btnDialogWallPostClose);
        final EditText txtDialogComment = (EditText) pmDialog.findViewById(R.id.txtDialogWallPost);
        TextView txtTitle = (TextView) pmDialog.findViewById(R.id.txtDialogTitle);
        TextView txtSecondTitle = (TextView) pmDialog.findViewById(R.id.txtDialogSecondTitle);
        txtTitle.setText(getString(R.string.report_user) + UserProfile.firstName);
        txtSecondTitle.setText(getString(R.string.report_reason));
        txtDialogComment.setHint(getString(R.string.report_min_5));

        Button btnCancel = (Button) pmDialog.findViewById(R.id.btnCancelDialog);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pmDialog.dismiss();
            }
        });

        btnDialogCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtDialogComment.setText("");
                pmDialog.dismiss();
            }
        });

        btnDialogPostMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String comment = txtDialogComment.getText().toString();
                // length > 4 is the 5-character minimum that the hint asks for.
                if (comment.length() > 4) {
                    btnDialogPostMessage.setVisibility(View.GONE);
                    progressPostMsg.setVisibility(View.VISIBLE);

                    new AsyncTask<Void, Void, ODResponseOfInt32>() {


                        @Override
                        protected void onPreExecute() {

                        }


                        @Override
                        protected ODResponseOfInt32 doInBackground(Void... params) {

                            ODResponseOfInt32 response = null;
                            // Offline means no call; the null result keeps the dialog open with an
                            // error.
                            if (NetworkHandler.isOnline(getActivity()) == true) {
                                // The report names the current user as sender, carries the typed
                                // reason and the target's id, and is stamped with getWSDateString.
                                ReportEntity input = new ReportEntity();
                                input.fromUserId = app.CurrentUser.userId;
                                input.reason = comment;
                                input.onUserId = UserProfile.userId;
                                input.reportTime = Utils.getWSDateString();


                                response = app.service.ReportOnUser(app.appCredentials, app.userCredentials, input);

                            }

                            return response;
                        }

                        @Override
                        protected void onPostExecute(ODResponseOfInt32 result) {
                            super.onPostExecute(result);

                            // The dialog closes when the report was taken. Offline or on failure it
                            // stays open with an error, for another try.
                            if (result != null && result.isSuccess)
                                pmDialog.dismiss();
                            else {
                                // The button and spinner are restored only on failure; on success
                                // the dialog is simply dismissed.
                                Toast.makeText(getActivity(), getActivity().getString(R.string.global_err), Toast.LENGTH_LONG).show();
                                btnDialogPostMessage.setVisibility(View.VISIBLE);
                                progressPostMsg.setVisibility(View.GONE);
                            }
                        }
                    }.execute();

                } else {
                    Toast.makeText(getActivity(), getString(R.string.speed_post_validation_error), Toast.LENGTH_LONG).show();
                }


            }
        });

        pmDialog.show();
        pmDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // An explanatory dialog with the report title and description opens right after the report
        // dialog is shown.
        NotifyUserHandler.ShowDialogMessage(getString(R.string.report_title), getString(R.string.report_desc), getActivity());
    }

    //REFRESH USER DATA
    private void refreshUser() {
        // Reloads the shown user by id. Offline, the background step returns null and nothing is
        // replaced.
        new AsyncTask<String, Void, ODResponseOfUserEntity>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected ODResponseOfUserEntity doInBackground(String... params) {

                ODResponseOfUserEntity response = null;

                if (NetworkHandler.isOnline(getActivity()) == true) {
                    response = app.service.GetUser(app.appCredentials, app.userCredentials, UserProfile.userId);

                }


                return response;
            }

            @Override
            protected void onPostExecute(ODResponseOfUserEntity result) {
                super.onPostExecute(result);

                if (result != null && result.isSuccess) {
                    // On success the server's copy replaces UserProfile, and bindUI runs again,
                    // looking up the views and re-attaching every listener. On failure the old
                    // profile stays on screen.
                    UserProfile = result.data;
                    bindUI();
                }
                // Always ends the pull animation, whatever the outcome.
                scrollViewProfile.onRefreshComplete();
            }
        }.execute();
    }


    /**
     * This fragment is set as the toolbar handler only on the viewer's own profile, and there this
     * button opens the editor.
     */
    @Override
    public void buttonRight1ClickedEvent() {
        clickEditProfile(null);
    }

    /**
     * The second right button has no action here.
     */
    @Override
    public void buttonRight2ClickedEvent() {

    }


}
