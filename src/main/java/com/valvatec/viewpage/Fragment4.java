/*
 * Inflates the fragment_4 layout and makes its tvInNew view open BaseActivity, then hands the host
 * activity to AnimationUtil.finishActivityAnimation.
 */
package com.valvatec.viewpage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalreza.BaseActivity;
import com.zalreza.R;
import com.zalreza.util.AnimationUtil;

public class Fragment4 extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View view = inflater.inflate(R.layout.fragment_4, container, false);
		view.findViewById(R.id.tvInNew).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The intent carries no extras, so BaseActivity reads tagFragment as -1 and
				// erase_all_records as false: it shows Zalreza and keeps the stored records.
				startActivity(new Intent(getActivity(), BaseActivity.class));
				AnimationUtil.finishActivityAnimation(getActivity());
			}
		});
		return view;
	}
}
