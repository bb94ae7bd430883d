// Stand-in for the Gprinter SDK (com.gprinter.print), not served by Maven Central.
// The SDK's printer connection screen: here it lists the three printer ports and whether each is
// connected (extra "connect.status", boolean[]); there is no printer hardware to connect.
package com.gprinter.print;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class PrinterConnectDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean[] state = getIntent().getBooleanArrayExtra("connect.status");
        StringBuilder text = new StringBuilder();
        for (int i = 0; state != null && i < state.length; i++) {
            text.append("打印机").append(i + 1).append(state[i] ? "：已连接\n" : "：未连接\n");
        }
        TextView view = new TextView(this);
        view.setText(text);
        setContentView(view);
    }
}
