/*
 * Shows a red packet layout that grows into view and closes when its button is pressed.
 */
package com.evdeza;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zalreza.R;

public class RedPacketPopActivity extends Activity {
	private RelativeLayout rl_parent_packet;
	private Button bt_packet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.red_packet);
		rl_parent_packet = (RelativeLayout) findViewById(R.id.rl_parent_packet);
		bt_packet = (Button) findViewById(R.id.bt_packet);

		// Scales from 20% to full size around the view's centre, and fillAfter keeps the full size
		// once the 700 ms animation ends.
		ScaleAnimation myAnimation_Scale = new ScaleAnimation(0.2f, 1.0f, 0.2f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

		myAnimation_Scale.setDuration(700);

		myAnimation_Scale.setFillAfter(true);
		rl_parent_packet.startAnimation(myAnimation_Scale);

		bt_packet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

}
