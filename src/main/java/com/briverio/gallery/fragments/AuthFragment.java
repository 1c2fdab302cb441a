/*
 * Shows one PIN screen whose mode is fixed at creation. In new-code mode the PIN must be non-empty
 * and typed identically in the confirm field before DBHandler stores it; otherwise the typed PIN
 * is compared with the stored one. The callback's startFolder runs only after a stored or matching
 * PIN, and each failure shows a toast and leaves the screen open.
 */
package com.briverio.gallery.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.briverio.gallery.R;
import com.briverio.gallery.storage.DBHandler;
import com.briverio.gallery.utils.SafeCallback;

/**
 * PIN screen: sets a new PIN (typed twice) when newCode is true, otherwise checks the stored one.
 */
public class AuthFragment extends Fragment {

    private boolean mNewCode;
    private SafeCallback mCallback;

    /**
     * newCode and callback go straight into fields, which onCreateView and the click handler read.
     */
    public static AuthFragment newInstance(boolean newCode, SafeCallback callback) {
        AuthFragment fragment = new AuthFragment();
        fragment.mNewCode = newCode;
        fragment.mCallback = callback;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_auth, container, false);
        final EditText pin = view.findViewById(R.id.pin);
        final EditText confirm = view.findViewById(R.id.pin_confirm);
        ((TextView) view.findViewById(R.id.title)).setText(mNewCode ? R.string.auth_new_pin : R.string.auth_enter_pin);
        confirm.setVisibility(mNewCode ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = pin.getText().toString();
                DBHandler dbHandler = DBHandler.getInstance(getActivity());
                if (mNewCode) {
                    // Empty is tested first, so an empty PIN with an empty confirm field is
                    // refused rather than accepted as a match.
                    if (code.isEmpty() || !code.equals(confirm.getText().toString())) {
                        Toast.makeText(getActivity(), code.isEmpty() ? "PIN cannot be empty" : "PINs do not match", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    dbHandler.addPVTCode(code);
                } else if (!code.equals(dbHandler.getPVTCode())) {
                    // If getPVTCode returns null, String.equals gives false and the PIN is
                    // refused; in this mode the hidden confirm field is ignored.
                    Toast.makeText(getActivity(), "Wrong PIN", Toast.LENGTH_SHORT).show();
                    return;
                }
                mCallback.startFolder();
            }
        });
        return view;
    }
}
