/* Plain stand-in for the Heyzap ad SDK, not the real SDK. */
package com.heyzap.sdk.ads;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.heyzap.internal.Constants;
import com.heyzap.mediation.MediationManager;
import com.heyzap.sdk.mediation.testactivity.NetworkStatus;

import java.io.IOException;
import java.util.Map;

import unnamed.DisplayButtonListener;
import unnamed.FetchButtonListener;
import unnamed.NetworkItemClickListener;
import unnamed.NetworkNameList;
import unnamed.NetworkStatusMap;
import unnamed.NetworkStatusResponseHandler;
import unnamed.TestStatusListener;

/** The mediation test screen: the known networks, an ad type to pick, and fetch and display
 * buttons. The mediation server is not reachable, so the network statuses fail to load. */
public class MediationTestActivity extends Activity {
    public static MediationManager manager;
    public Map<String, NetworkStatus> currentNetworks;
    public RadioGroup adTypes;
    public Button fetchButton;
    public Button displayButton;
    public String secondaryNetwork;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        if (manager == null) manager = new MediationManager();
        currentNetworks = new NetworkStatusMap(this);
        new NetworkStatusResponseHandler(this).onFailure(0, null, null, new IOException("mediation server not reachable"));
        TestStatusListener listener = new TestStatusListener(this);
        for (Constants.AdUnit unit : Constants.AdUnit.values()) manager.setOnStatusListener(unit, listener);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        adTypes = new RadioGroup(this);
        for (String label : new String[] {"Interstitial", "Video", "Rewarded Video"}) {
            RadioButton button = new RadioButton(this);
            button.setId(View.generateViewId());
            button.setText(label);
            adTypes.addView(button);
        }
        adTypes.check(adTypes.getChildAt(0).getId());
        fetchButton = new Button(this);
        fetchButton.setText("Fetch");
        fetchButton.setOnClickListener(new FetchButtonListener(this, adTypes));
        displayButton = new Button(this);
        displayButton.setText("Show");
        displayButton.setOnClickListener(new DisplayButtonListener(this, adTypes));
        ListView networks = new ListView(this);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new NetworkNameList(this));
        networks.setAdapter(adapter);
        networks.setOnItemClickListener(new NetworkItemClickListener(this, adapter));
        root.addView(adTypes);
        root.addView(fetchButton);
        root.addView(displayButton);
        root.addView(networks);
        setContentView(root);
    }

    /** Opens the detail view of one network. */
    public void makeSecondaryUI(String network) {
        secondaryNetwork = network;
    }
}
