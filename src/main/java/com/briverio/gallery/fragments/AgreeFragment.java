package com.briverio.gallery.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.briverio.gallery.R;
import com.briverio.gallery.helpers.SharedPreferenceHelper;
import com.briverio.gallery.utils.SafeCallback;

/**
 * Explains the secure folder; agreeing records it and goes on to the PIN screen.
 */
public class AgreeFragment extends Fragment {

    private SafeCallback mCallback;

    public static AgreeFragment newInstance(SafeCallback callback) {
        AgreeFragment fragment = new AgreeFragment();
        fragment.mCallback = callback;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_agree, container, false);
        view.findViewById(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first call stores the agreement, so later visits skip this screen.
                SharedPreferenceHelper.getInstance(getActivity()).showSafeAgreement(getActivity());
                mCallback.start();
            }
        });
        return view;
    }
}
