/*
 * A bare base activity that only forwards onCreate; its protected myList starts null and nothing
 * here assigns it.
 */
package com.obrato.radiopodcast.free;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.ListView;

public class MenuActivity  extends ActionBarActivity {

        protected ListView myList = null;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }
}
