/*
 * Shows the pulse recorded for the phrid in the host activity's intent in an editable field, and
 * getPulseDetails returns the field's current text when it is called.
 */
package in.telberia.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import in.telberia.R;
import in.telberia.data.DbManager;

public class pulse_fragment extends Fragment {
    private View view;
    private EditText et_pulse;
    private String phrid;
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pulse, container, false);
        et_pulse = (EditText) view.findViewById(R.id.et_pulse);
        // A blank phrid skips the lookup and leaves the field empty; a non-blank one must be a
        // whole number, or Integer.parseInt throws.
        phrid = getActivity().getIntent().getExtras().getString("phrid");
        if (phrid.trim().length() > 0) {
            int PHRID = Integer.parseInt(phrid);
            Cursor c = DbManager.getInstance(getActivity().getApplicationContext()).getPulseItem(PHRID);
            // The finally block closes the cursor even when reading it throws.
            try {
                updateData(c);
            } finally {
                c.close();
            }
        }
        return view;
    }
    private void updateData(Cursor c) {

        // Only the first row is read; with no rows the field keeps its text.
        if (c.moveToFirst()) {
            int PULSE = c.getColumnIndex("pulse");
            et_pulse.setText(c.getString(PULSE));

        }
    }
    /**
     * Valid only after onCreateView has set et_pulse.
     */
    public String getPulseDetails()
    {
      return et_pulse.getText().toString();
    }
}
