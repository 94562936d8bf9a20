/*
 * Hosts one SpecificSectorNewsFragment in the content view, renaming the extras "sectorId" and
 * "sectionTitle" to its "sector_uuid" and "sector_name" arguments.
 */
package com.zentetec.on.sectornews;

import android.os.Bundle;

import com.session.OnccSessionAbsActivity;

/** The news of one sector (extras "sectorId" and "sectionTitle"), shown by SpecificSectorNewsFragment. */
public class SectorNewsActivity extends OnccSessionAbsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored activity already has its fragment back; adding one would make two.
		if (savedInstanceState != null) return;
		// An intent without extras makes the first use of extras throw.
		Bundle extras = getIntent().getExtras();
		SpecificSectorNewsFragment fragment = new SpecificSectorNewsFragment();
		Bundle args = new Bundle();
		args.putString("sector_uuid", extras.getString("sectorId"));
		args.putString("sector_name", extras.getString("sectionTitle"));
		fragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
	}
}
