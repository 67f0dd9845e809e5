/*
 * Base for the Centaman screens. Once the activity exists, it loads the app config, takes the
 * first CENTAMAN module config, and shows or hides the banner. By default it inflates the sign-up
 * layout. CentamanActivity asks the current subclass for canGoBack to decide how Back behaves.
 */
package com.caldara.tapwrench;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.caldara.tapwrench.models.CentamanMembership;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.ModuleConfig;
import com.squareup.picasso.Picasso;

public class CentamanFragment extends Fragment {

    public ModuleConfig config;
    public CentamanMembership membership;
    protected Activity activity;

    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        activity = getActivity();
        AppConfig.load(activity);

        config = AppConfig.getFirstModuleConfigFor("CENTAMAN");

        updateBannerImage();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.centaman_sign_up, container, false);
    }

    /**
     * Needs getView to be non-null, so it may only run after onCreateView. The banner name is
     * looked up as a drawable in the app's package. An empty name, or a lookup result of 0 (not
     * found), hides the image.
     */
    public void updateBannerImage() {
        ImageView iv = (ImageView) getView().findViewById(R.id.bannerImageView);

        if(iv != null) {
            if (!"".equals(config.getBanner())) {

                int imageResource = getResources().getIdentifier(config.getBanner(),
                        "drawable", activity.getPackageName());
                if(imageResource > 0) {
                    Picasso.with(getActivity()).load(imageResource).fit().centerCrop().into(iv);
                }
                else {
                    iv.setVisibility(View.GONE);
                }

            } else {
                iv.setVisibility(View.GONE);
            }
        }
    }

    public Boolean canGoBack() {
        // Subclasses override this. CentamanActivity.onBackPressed unboxes the result, so it must
        // not stay null for a fragment shown there.
        return null;
    }

}
