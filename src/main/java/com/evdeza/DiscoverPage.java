/*
 * Fragment page that inflates the discoverpage layout and restyles the shared action bar for
 * itself: no back button, a white background, its own title and a visible bottom divider line.
 */
package com.evdeza;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.zalreza.R;

public class DiscoverPage extends BaseFragment{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		super.onCreateView(inflater, container, savedInstanceState);
		
		// Inflated with a null parent, so no container applies the layout parameters of the
		// discoverpage root element.
		return LayoutInflater.from(getActivity()).inflate(R.layout.discoverpage, null);
	}
	@Override
    protected void setCustomActionBar() {
        super.setCustomActionBar();
        ImageButton back = (ImageButton) mActionBarView.findViewById(R.id.actionbar_back);
        back.setVisibility(View.GONE);
        mActionBarView.setBackgroundColor(getResources().getColor(R.color.white));
        setTitle(R.string.discoverPage_title);
        mActionBar.getCustomView().findViewById(R.id.base_bar_bottom_line).setVisibility(View.VISIBLE);

	}

	
}
