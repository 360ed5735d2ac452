/*
 * Shows the fixed activity_pure layout with the status bar tinted in the toolbar colour, and reads
 * nothing from its Intent.
 */
package com.almevo.dyanalyzetool;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class PureActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(getResources().getColor(R.color.colorToolbar));
        setContentView(R.layout.activity_pure);
    }
}
