/*
 * Shows the floatingactivity layout in a window without a title bar.
 */
package com.privolix.laxmi;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class FloatingActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Hides the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The feature request must come before this call, because a window rejects feature
        // requests once content is set.
        setContentView(R.layout.floatingactivity);
    }
}
