package com.fennenia.live;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the app's screens; a FragmentActivity so that the map screen can find its map fragment.
 */
public class ParentActivity extends FragmentActivity {
}
