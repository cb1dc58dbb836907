package com.dornero.android.user.uidispose;

import android.view.View;
import android.widget.AdapterView;

/** The country spinner of the bind-phone panel: its dialling code goes in front of the typed number. */
final class CountrySelectListener implements AdapterView.OnItemSelectedListener {
	final BindPhonePanel panel;

	CountrySelectListener(BindPhonePanel panel) {
		this.panel = panel;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		String country = panel.countryNames.get(position);
		panel.countryCode = country.equals("香港") ? "852" : country.equals("澳門") ? "853" : "";
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		panel.countryCode = "";
	}
}
