/*
 * Shows the temperature recorded for the phrid in the host activity's intent in an editable field,
 * and getTempDetails returns whatever text the field holds when it is called.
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

public class Temperature_fragment extends Fragment {
    private View view;
    private EditText et_temperature;
    private String phrid;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_temp, container, false);
        et_temperature = (EditText) view.findViewById(R.id.et_temp);
        // A blank phrid skips the lookup and leaves the field empty; a non-blank one must be a
        // whole number, or Integer.parseInt throws.
        phrid = getActivity().getIntent().getExtras().getString("phrid");
        if (phrid.trim().length() > 0) {
            int PHRID = Integer.parseInt(phrid);
            Cursor c = DbManager.getInstance(getActivity().getApplicationContext()).getTemperatureItem(PHRID);
            // The finally block closes the cursor even when reading it throws.
            try {
                updateData(c);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return view;
    }

    private void updateData(Cursor c) {

        // Only the first row is read; with no rows the field keeps its current text.
        if (c.moveToFirst()) {
            int TEMP = c.getColumnIndex("temperature");
            et_temperature.setText(c.getString(TEMP));

        }
    }
    /**
     * Valid only after onCreateView, which is where et_temperature is set.
     */
    public String getTempDetails()
    {
     return et_temperature.getText().toString();

    }

}
