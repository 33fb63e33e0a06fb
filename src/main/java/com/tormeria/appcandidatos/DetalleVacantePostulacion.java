/*
 * Shows a confirmation text for the vacancy passed in the detalleVacante extra and returns to the
 * previous screen when the continue button is pressed. The system back key is ignored until
 * isBackOk is set, either by that button or right away when the intent has no extras. Leaving
 * stores continueSearching as true in the shared preferences file, for the previous screen to
 * read.
 */
package com.tormeria.appcandidatos;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tormeria.bean.VacantesBean;

public class DetalleVacantePostulacion extends AppCompatActivity {

	private Toolbar toolbar;
	private TextView postulation_description;
	private VacantesBean detalleVacante;

	/**
	 * Gates onBackPressed; false blocks the system back key.
	 */
	boolean isBackOk = false;

	private ApplicationManpower applicationManpower=null;
		
    @Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detalle_vacante_postulacion);

        // Analytics failures are only printed and do not stop the screen.
        applicationManpower = (ApplicationManpower) this.getApplicationContext();
    	applicationManpower.setActivity(this);
    	try {
    		Tracker mTracker = applicationManpower.getDefaultTracker();
    		mTracker.setScreenName("Detalle~Vacante~Postulacion");
    		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
        

		Bundle extras = getIntent().getExtras();
        if (extras != null) {
            detalleVacante = (VacantesBean) extras.getSerializable("detalleVacante");
		} else {
			isBackOk = true;
			// super.onBackPressed finishes the activity, but the rest of onCreate still runs;
			// detalleVacante stays null, so the description is left unset.
			DetalleVacantePostulacion.this.onBackPressed();
		}
        
    	toolbar = (Toolbar) findViewById(R.id.toolbar);
    	TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
    	setSupportActionBar(toolbar);
    	mTitle.setText(getString(R.string.postulation_tt_bar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        
        postulation_description = (TextView) findViewById(R.id.postulation_description);
        if (detalleVacante != null) {
            // The vacancy title is formatted into the string resource, and the result is rendered
            // as HTML.
            String description = getString(R.string.postulation_description, detalleVacante.getTituloVacante());
            postulation_description.setText(Html.fromHtml(description));
        }


        Button continueSearching = (Button) findViewById(R.id.postulation_btn_continue);
		continueSearching.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isBackOk = true;
                DetalleVacantePostulacion.this.onBackPressed();
            }
        });
    }
    
	
	 // onPause es llamado al salir de la actividad
    @Override
    public void onPause() {
        super.onPause();
    }
 
    //onResume es llamado al entrar nuevamente a la actividad
    @Override
    public void onResume() {
        super.onResume();
    }
    
	@Override
	public void onBackPressed(){
		// The flag is committed synchronously before the activity finishes, so it is stored before
		// the previous screen resumes.
		if(isBackOk){
			SharedPreferences preferencias = getSharedPreferences("dataPfsManpowerApp", Context.MODE_PRIVATE);
    		SharedPreferences.Editor editor = preferencias.edit();
    		editor.putBoolean("continueSearching",true);
    		editor.commit();
			
			super.onBackPressed();
			overridePendingTransition(R.anim.open_main, R.anim.close_next);
		}
	}
	
	

}
