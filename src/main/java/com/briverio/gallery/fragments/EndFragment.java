/*
 * Bottom sheet that can show a native ad, then lets the user finish the hosting activity or just
 * dismiss the sheet. The ad appears only when one was passed in and reports itself loaded; its
 * advertiser name and call-to-action text fill the container, which is made visible. The
 * call-to-action button is the only view passed as clickable to registerViewForInteraction, with
 * the media view given as the ad's media.
 */
package com.briverio.gallery.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.briverio.gallery.R;

import java.util.Collections;

/**
 * Exit sheet opened by Back: shows the native ad once it has loaded, and offers to leave or stay.
 */
public class EndFragment extends BottomSheetDialogFragment {

    private NativeAd mNativeAd;

    /**
     * A sheet built with this constructor has a null mNativeAd, so its ad container stays in the
     * layout's default state.
     */
    public EndFragment() {
    }

    public EndFragment(NativeAd nativeAd) {
        mNativeAd = nativeAd;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_end, container, false);
        if (mNativeAd != null && mNativeAd.isAdLoaded()) {
            View adLayout = view.findViewById(R.id.native_ad_container);
            Button action = view.findViewById(R.id.native_ad_call_to_action);
            ((TextView) view.findViewById(R.id.native_ad_title)).setText(mNativeAd.getAdvertiserName());
            action.setText(mNativeAd.getAdCallToAction());
            adLayout.setVisibility(View.VISIBLE);
            mNativeAd.registerViewForInteraction(adLayout, view.findViewById(R.id.native_ad_media), Collections.singletonList(action));
        }
        view.findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit finishes the whole activity, not just the sheet; Stay only dismisses the
                // sheet.
                getActivity().finish();
            }
        });
        view.findViewById(R.id.btn_stay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
