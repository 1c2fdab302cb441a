/*
 * Hosts a SearchFragment built with the intent's "source" extra, or an empty string when that
 * extra is absent. The activity closes itself when a screen started with CONTENT_CODE returns
 * while the fragment's isEnd is set.
 */
package com.briverio.gallery;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.briverio.gallery.fragments.SearchFragment;
import com.briverio.gallery.utils.Logs;

public class SearchActivity extends AppCompatActivity {

    /**
     * The request code that onActivityResult checks before it reads isEnd.
     */
    public static final int CONTENT_CODE = 27;
    private SearchFragment mSearchfragment;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == CONTENT_CODE && mSearchfragment != null) {
            Logs.printLogs("Search", "got result " + mSearchfragment.isEnd);
            // isEnd is read at the moment the result arrives.
            if(mSearchfragment.isEnd) {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        String source = getIntent().getStringExtra("source");
        if(source == null)
            source = "";

        if (savedInstanceState == null) {
            mSearchfragment = SearchFragment.newInstance(source);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.searchContainer, mSearchfragment);
            ft.commit();
        } else {
            // The fragment manager has restored the fragment.
            mSearchfragment = (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.searchContainer);
        }
    }
}
