/*
 * Lets the user edit up to five favourite numbers stored in the default shared preferences under
 * the keys fav1 to fav5. When the dialog is created it reads those keys into five text fields. It
 * then attaches save, cancel and per-field delete listeners, and each listener works on the
 * dialog's own views. SaveFavListener writes the same keys back, so the key names here and there
 * must stay in step.
 */
package com.meltaria.voip.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.meltaria.voip.R;

public final class AddFavDialog extends Dialog {

    /**
     * Kept so SaveFavListener can open the same default preferences and start activities through
     * dialog.context.
     */
    Context context;

    public AddFavDialog(Context context) {
        super(context);

        this.context = context;
        // A window feature has to be requested before setContentView. Doing it in the constructor
        // ensures that, because onCreate runs later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.addfav);

        String token1 = "";
        String token2 = "";
        String token3 = "";
        String token4 = "";
        String token5 = "";

        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        // A key that was never saved yields "", so its field simply shows empty.
        token1 = settings.getString("fav1", "");
        token2 = settings.getString("fav2", "");
        token3 = settings.getString("fav3", "");
        token4 = settings.getString("fav4", "");
        token5 = settings.getString("fav5", "");


        ((Button) findViewById(R.id.butsave)).setOnClickListener(new SaveFavListener(this));
        ((Button) findViewById(R.id.butcancel)).setOnClickListener(new CancelFavListener(this));

        ImageView deluser1 = (ImageView) findViewById(R.id.deluser1);
        ImageView deluser2 = (ImageView) findViewById(R.id.deluser2);
        ImageView deluser3 = (ImageView) findViewById(R.id.deluser3);
        ImageView deluser4 = (ImageView) findViewById(R.id.deluser4);
        ImageView deluser5 = (ImageView) findViewById(R.id.deluser5);

        // All five icons share the dialog, and the listener uses the clicked view's id to decide
        // which field to clear.
        deluser1.setOnClickListener(new DeleteFavListener(this));
        deluser2.setOnClickListener(new DeleteFavListener(this));
        deluser3.setOnClickListener(new DeleteFavListener(this));
        deluser4.setOnClickListener(new DeleteFavListener(this));
        deluser5.setOnClickListener(new DeleteFavListener(this));

        final EditText etx_fav1 = (EditText) findViewById(R.id.etx_fav1);
        final EditText etx_fav2 = (EditText) findViewById(R.id.etx_fav2);
        final EditText etx_fav3 = (EditText) findViewById(R.id.etx_fav3);
        final EditText etx_fav4 = (EditText) findViewById(R.id.etx_fav4);
        final EditText etx_fav5 = (EditText) findViewById(R.id.etx_fav5);

        // The fields start with the stored values, so saving without edits writes the same values
        // back, subject to SaveFavListener's length rule.
        etx_fav1.setText(token1);
        etx_fav2.setText(token2);
        etx_fav3.setText(token3);
        etx_fav4.setText(token4);
        etx_fav5.setText(token5);


    }

}
