/*
 * Lists fixed distance options in a simple ListView under the shared header. Its save handler
 * writes a value to the shared AppConstants.distanceValue and then closes the screen.
 */
package com.telvito.live.android.glassradar.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.telvito.live.android.glassradar.R;
import com.telvito.live.android.glassradar.utils.AppConstants;
import com.telvito.live.android.glassradar.utils.Header;

import java.util.ArrayList;

public class DistanceScreenActivity extends Activity {

    private Header header;
    private RelativeLayout rlHeaderDistance;
    private ListView lstvwDistance;
    private ArrayAdapter<String> distanceAdapter;
    private ArrayList<String> DistanceList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_distance_screen);
        initialize_Controls();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (header != null)
            header.onResume(this);
    }

    private void initialize_Controls() {
        rlHeaderDistance = (RelativeLayout) findViewById(R.id.rlHeader);
        header = new Header(rlHeaderDistance, this);
        header.setHeaderViews(0, getResources().getString(
                        R.string.str_back), View.GONE,
                getResources().getString(R.string.str_sort), getResources()
                        .getString(R.string.str_headerDistance),
                View.INVISIBLE);
        lstvwDistance = (ListView) findViewById(R.id.lstvwDistance);

        // The options are hard-coded strings: 50, 100, 200 and UK. The adapter reads this list
        // directly, so any later change to it would need notifyDataSetChanged before it shows.
        DistanceList = new ArrayList<String>();
        DistanceList.add("50");
        DistanceList.add("100");
        DistanceList.add("200");
        DistanceList.add("UK");

        distanceAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, DistanceList);

        lstvwDistance.setAdapter(distanceAdapter);
    }

    /**
     * Public, with a single View parameter, which is the signature a layout android:onClick
     * attribute needs. It acts only for the save button's id.
     */
    public void DistanceClickListener(View v) {
        if (v.getId() == R.id.btnSaveDistance) {
            // Stores the fixed string "100". Nothing in this class reads which list row was
            // chosen.
            AppConstants.distanceValue = "100";
            finish();
        }
    }
}
