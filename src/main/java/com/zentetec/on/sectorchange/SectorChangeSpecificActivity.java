/*
 * Hosts one SectorChangeSpecificFragment in the content view, passing the "sectorId" extra as
 * "sector_uuid" and the fixed sort "up".
 */
package com.zentetec.on.sectorchange;

import android.os.Bundle;

import com.session.OnccSessionAbsActivity;

/** The stocks of one sector (extra "sectorId"), sorted by rise ("up"), shown by SectorChangeSpecificFragment. */
public class SectorChangeSpecificActivity extends OnccSessionAbsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the fragment manager restores the existing fragment, so adding another
		// would stack a second copy.
		if (savedInstanceState != null) return;
		SectorChangeSpecificFragment fragment = new SectorChangeSpecificFragment();
		Bundle args = new Bundle();
		// An intent without extras throws here.
		args.putString("sector_uuid", getIntent().getExtras().getString("sectorId"));
		args.putString("sort_type", "up");
		fragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
	}
}
