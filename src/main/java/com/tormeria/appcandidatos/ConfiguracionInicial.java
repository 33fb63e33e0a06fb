/*
 * Lets the user pick a country and then a state on first setup, saves both to shared preferences
 * and opens Home. onCreate restores a temporarily saved country, records an analytics screen view,
 * builds the endpoints client and the state-list click handler, then calls ChangeRegionView.
 * ChangeRegionView fills the spinner from the application's region list, or, when that list is
 * empty, starts CountryTask, which fetches, filters, sorts and stores regions and then calls
 * ChangeRegionView again. Choosing a country starts StateTask, whose results go through
 * listEstados into the list via setState. Every failure ends in CloseCountryTask, which resets
 * both tasks and shows an alert whose button retries.
 */
package com.tormeria.appcandidatos;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tormeria.adapter.EstadosAdapter;
import com.tormeria.bean.EstadoBean;
import com.tormeria.bean.ListaPaisesBean;
import com.tormeria.bean.PaisBean;
import com.tormeria.manpowerlib.EndPoints;
import com.tormeria.manpowerlib.ObjectSerializer;
import com.tormeria.manpowerlib.Tools;
import com.tormeria.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfiguracionInicial  extends AppCompatActivity {

	/**
	 * Non-null while a country request is running; ChangeRegionView checks it so a second request
	 * is not started on top of the first.
	 */
	private CountryTask countryTask = null;//Tarea asincrona
	ApplicationManpower applicationManpower = null;//Variable para inicializar los datos de google analytics.
	
	private SharedPreferences preferencias;//Variable para preferencias.
	private Spinner configuration_country;
	private ListView listState;
	private EstadosAdapter stateAdapter;
	
	/**
	 * Shared by StateTask, which appends to it in onPostExecute, and setState, which copies it
	 * into the adapter; it is cleared before each new request and on every failure.
	 */
	List<EstadoBean> listEstados = new ArrayList<EstadoBean>();
	ListaPaisesBean ListaRegiones;
	/**
	 * Replaced in onCreate from preferences and on each spinner pick; its claveManpower is the key
	 * sent to StateTask, and it is saved under both country keys when a state is clicked.
	 */
	public PaisBean paisSelectedBean = new PaisBean();
	/**
	 * Stays null until a state row is clicked.
	 */
	public EstadoBean estadoSelectedBean = null;
	
	/**
	 * Holds the most recent state request; StateTask.onCancelled compares against it to tell a
	 * replaced request from the current one.
	 */
	private StateTask stateTask = null;//Tarea asincrona
	private EndPoints httpEndpoints;//Clase para las peticiones de endPoints
	/**
	 * The only alert this screen shows; showAlert does nothing while it is set.
	 */
	private Dialog dialogGeneral = null;
	
	//Al iniciar
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configuracion_inicial);
        
        // The same preferences file is written by CountryTask and passed by name to EndPoints.
        preferencias = getSharedPreferences("dataPfsManpowerApp", Context.MODE_PRIVATE);
        try {
			// The default is a serialized empty PaisBean, so a first launch yields a bean with no
			// matching id and the spinner shows the hint; so does an entry that cannot be read,
			// which leaves the empty bean the field starts with.
			paisSelectedBean = (PaisBean) ObjectSerializer.deserialize(preferencias.getString("countryConfigTemp", ObjectSerializer.serialize(new PaisBean())));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
        
        // INICIA CODIGO GOOGLE ANALYTICS
        applicationManpower = (ApplicationManpower) this.getApplicationContext();
    	applicationManpower.setActivity(this);
    	// An analytics failure is only printed and does not stop the setup.
    	try {
    		Tracker mTracker = applicationManpower.getDefaultTracker();
    		mTracker.setScreenName("Configuracion~Inicial");
    		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
    	//TERMINA CODIGO GOOGLE ANALYTICS
        httpEndpoints = new EndPoints(this, Utils.getToken(this), Utils.getUser(this), Utils.getPassword(this), Utils.getBusinessLine(this), Utils.getUrl(this), "dataPfsManpowerApp");
        
        //Se manda llamar a los recursos del xml 
    	Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    	TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
    	mTitle.setText(getString(R.string.configuration_tt));
    	setSupportActionBar(toolbar); 
        // The built-in title is hidden because the custom toolbar TextView already shows it.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        //Se manda llamar al componente estado
        listState = (ListView) findViewById(R.id.listState);
        // A click only counts with a connection; offline, nothing is saved or selected and an
        // alert is shown instead.
        listState.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(Tools.comprobarConexion(ConfiguracionInicial.this)){
					// Every row is cleared first so exactly one row ends up marked as selected.
					for(int i=0; i<stateAdapter.getCount(); i++){
						stateAdapter.getItem(i).setSelected(false);
					}

					stateAdapter.getItem(position).setSelected(true);
					stateAdapter.notifyDataSetChanged();
					estadoSelectedBean = stateAdapter.getItem(position);

					try {
						// commit writes synchronously, so the country, the state and the
						// dialogLocation flag are all stored before Home is started below.
						SharedPreferences.Editor editor = preferencias.edit();
						editor.putBoolean("dialogLocation", true);
						editor.putString("countryConfigTemp",ObjectSerializer.serialize(paisSelectedBean));
						editor.putString("countryConfig",ObjectSerializer.serialize(paisSelectedBean));
						editor.putString("stateConfig",ObjectSerializer.serialize(estadoSelectedBean));
						editor.commit();
					} catch (IOException e) {
						e.printStackTrace();
					}

					// LLAMADA PARA LOS CATALOGO
					try {
						// A failure in any catalogue request is only printed; navigation to Home
						// goes ahead anyway.
						applicationManpower = (ApplicationManpower) ConfiguracionInicial.this.getApplicationContext();
						applicationManpower.setActivity(ConfiguracionInicial.this);
						applicationManpower.getObtenerSalario();
						applicationManpower.getObtenerAreaInteres();
						applicationManpower.getObtenerDiasLaborar();
						applicationManpower.getObtenerHorario();
						applicationManpower.getObtenerUbicacion();
					} catch (IOException e) {
						e.printStackTrace();
					}
					//TERMINA CONSULTA DE CATALOGOS

					Intent i = new Intent(ConfiguracionInicial.this, Home.class);
					startActivity(i);
					overridePendingTransition(R.anim.fadein, R.anim.fadeout);
					// Removes this activity and those below it in the task, so this screen is not
					// returned to from Home.
					finishAffinity();
        		}else{
					showAlert(getString(R.string.alerta_internet));
        		}
        	}
        });
        ChangeRegionView();
    }
    
    /**
     * Shows the spinner when the application already holds regions, otherwise fetches them once
     * through CountryTask.
     */
    public void ChangeRegionView(){

        ListaRegiones = applicationManpower.getListaRegionesBean();
    	List<PaisBean> listaRegiones = ListaRegiones.getListaRegiones();
		if( listaRegiones.size() > 0 ){
			configuration_country = (Spinner) findViewById(R.id.configuration_country);

			// El ultimo elemento se usa como texto de sugerencia y no se cuenta como opcion
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item){
				
				public View getView(int position, View convertView, ViewGroup parent) {
					View v = super.getView(position, convertView, parent);
					// getCount is one less than the real size, so position == getCount() is the
					// hint item: with 3 countries and the hint, getCount is 3 and position 3 shows
					// the hint text as a grey hint with empty text.
					if (position == getCount()) {
						((TextView)v.findViewById(android.R.id.text1)).setText("");
						((TextView)v.findViewById(android.R.id.text1)).setHint(getItem(getCount()));
					}
					((TextView)v.findViewById(android.R.id.text1)).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					return v;
				}

				@Override
				public int getCount() {
					// Hides the trailing hint from the dropdown while leaving it selectable by
					// index.
					return super.getCount()-1;
				}
			};

			// Stays -1 unless a country matches the saved id; with repeated ids the last match
			// wins.
			int position = -1;
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			for (int i = 0; i < listaRegiones.size(); i++) {
				if(paisSelectedBean.getIdPais()==listaRegiones.get(i).getIdPais()){
					position = i;
				}
				
				// Names are added in list order, so spinner position i maps to
				// listaRegiones.get(i).
				adapter.add(listaRegiones.get(i).getNombrePais());
			}
			// The hint goes last, after all countries.
			adapter.add(getString(R.string.configuration_country));

			// With no match the selection goes to the hint index: 3 countries gives position 3.
			if(position<0){
				position = adapter.getCount();
			}
			
			configuration_country.setAdapter(adapter);
			configuration_country.setSelection(position);
			configuration_country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
					// Positions from listaRegiones.size() on are the hint and are ignored.
					if(position < listaRegiones.size()){

						// The country is replaced even when offline, so a later state click saves
						// this country.
						paisSelectedBean = listaRegiones.get(position);
						if(Tools.comprobarConexion(ConfiguracionInicial.this)){
							// A request still in flight for the previous country is cancelled,
							// so its states never fill the list of this one.
							if(stateTask != null){
								// cancel(false) lets the request finish but makes AsyncTask call
								// onCancelled instead of onPostExecute.
								stateTask.cancel(false);
							}
							// The loader is closed either in StateTask.onPostExecute or in
							// CloseCountryTask.
							Tools.showLoad(ConfiguracionInicial.this, 1);
							// Emptied so the new country's states are not appended after the old
							// ones; the list view keeps its old adapter until setState runs.
							listEstados.clear();
							stateTask = new StateTask(paisSelectedBean.getClaveManpower());
							stateTask.execute((Void) null);
						}else{
							showAlert(getString(R.string.alerta_internet));
						}
				    }
				}
				@Override
				public void onNothingSelected(AdapterView<?> parentView) {
				}
			});
		}else{
			if(Tools.comprobarConexion(this)){
				// Skips the request if one is already running.
				if(countryTask == null){
					Tools.showLoad(this, 1);
					countryTask = new CountryTask();
					countryTask.execute((Void) null);
				}
			}else{
				showAlert(getString(R.string.alerta_internet));
			}
		}
	}
    
    /**
     * Metodo para MOSTRAR EL DIALOGO DE ALERTAS.
     * 
     * @param mensaje Mensaje para mostrar en el dialogo de alerta.
     */
	public void showAlert(final String mensaje){
		// A call while an alert is set is dropped; two calls within the 500 ms delay both pass
		// this check, and the later run dismisses the dialog of the earlier one at the check
		// inside run.
		if(dialogGeneral == null){
			final Handler handler = new Handler();
        	handler.postDelayed(new Runnable() {
	        	@Override
	        	public void run() {
	        		if (dialogGeneral != null) {
	        			dialogGeneral.dismiss();
	            		dialogGeneral = null;
	                }
	        		
	        		dialogGeneral = Tools.alertOne(ConfiguracionInicial.this, mensaje, getString(R.string.configuration_alert_btn), 1);
	        		Button btn_uno = (Button)dialogGeneral.findViewById(R.id.btn_one);
					// The button closes the alert and, when online, calls ChangeRegionView again,
					// which either retries the country fetch or rebuilds the spinner.
					btn_uno.setOnClickListener(new View.OnClickListener() {
					    public void onClick(View v) {
					    	//Cerrar el dialog general
				        	if(dialogGeneral != null){
				        		dialogGeneral.dismiss();
				        		dialogGeneral = null;
				        	}
				        	Tools.closeAlert();

							//Volver a abrir la thread de consultar paises
							if(Tools.comprobarConexion(ConfiguracionInicial.this)){
								ChangeRegionView();
							}else{
								// dialogGeneral was nulled just above, so this new alert is not
								// dropped.
								showAlert(getString(R.string.alerta_internet));
							}
					    }
					});
	        		dialogGeneral.show();
	            }
	        }, 500);
		}
    }
	
	/**
     * Metodo para cerrar tareas ASYNC que consultan paises, y estados.
     */
    public void CloseCountryTask(){
    	// Posted to the UI thread because it is also called from doInBackground.
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Nulling both tasks lets the retry button start fresh requests.
				countryTask = null;
				stateTask = null;
				listEstados.clear();
				Tools.closeLoad();

				if(Tools.comprobarConexion(ConfiguracionInicial.this)){
					showAlert(getString(R.string.configuration_alert_error));
				}else{
					showAlert(getString(R.string.alerta_internet));
				}
			}
		});
    }
    
    public void setState(){

		// A fresh adapter is built on each call, replacing the previous list; row selection comes
		// from each EstadoBean's flag.
		stateAdapter = new EstadosAdapter(this);
		for (int i = 0; i < listEstados.size(); i++) {
			stateAdapter.addItem(listEstados.get(i));
		}
		listState.setAdapter(stateAdapter);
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
	
	/**
	 * Back is ignored, so this screen is left only by choosing a state.
	 */
	@Override
    public void onBackPressed(){
	}





	//private AsyncTask class que consulta los paises existentes.
    private class CountryTask extends AsyncTask<Void, Void, String[]>{
    	JSONObject obj = null;
    	CountryTask(){}  
    	/**
    	 * The result is always null; the parsed response is kept in obj for onPostExecute. An
    	 * empty or null response leaves obj null, which onPostExecute treats as a failure.
    	 */
    	protected String[] doInBackground(Void... params){
    		try {
	            String html = httpEndpoints.getCatRegiones();
	            if(html != null && !html.equals("")){
					if(Tools.isJSONValid(html)){
						obj = new JSONObject(html);
					}else{
						// CERRAR PROCESO GENERAL
						CloseCountryTask();
					}
	            }
            } catch (JSONException e) {
            	e.printStackTrace();
            	// CERRAR PROCESO GENERAL
            	CloseCountryTask();
            }
	        return null;
    	}
    	
    	
        protected void onPostExecute(final String[] result) {
        	// Cleared first so a later ChangeRegionView can start another fetch.
        	countryTask = null;
        	Tools.closeLoad();

            try {
                // Success needs obj with both data and code and a code of 200; every other path
                // ends in CloseCountryTask.
                if(obj != null){
    				if(obj.has("data")){
    					if(obj.has("code")){
    						if(obj.getInt("code") == 200){
    							
    							JSONArray arrayData = obj.getJSONArray("data");
    							
    		            		ListaPaisesBean listaRegiones = new ListaPaisesBean();
    		            		List<PaisBean> listRegiones = new ArrayList<PaisBean>();
    		            		
    		            		for(int i=0; i<arrayData.length(); i++){
    		            			JSONObject objData = arrayData.getJSONObject(i);
    		            			// Only entries with status 1 become countries.
    		            			if(objData.getInt("status") == 1){
    		            					PaisBean paisBean = new PaisBean();
    		            					paisBean.setClaveManpower(objData.getString("claveManpower"));
    		            					paisBean.setNombrePais(objData.getString("nombrePais"));
    		            					paisBean.setIdPais(objData.getInt("idPais"));
    		            					paisBean.setLatitud(objData.getString("latitud"));
    		            					paisBean.setLongitud(objData.getString("longitud"));
    		            					
    		            					listRegiones.add(paisBean);
    		            			}
    		            		}
    		            		
    		            		// Sorted by name ignoring case, so the spinner is alphabetical;
    		            		// the saved country is found by id, not index.
    		            		Collections.sort(listRegiones, new Comparator<PaisBean>() {
    		        			    @Override
    		        			    public int compare(PaisBean s1, PaisBean s2) {
    		        			        return s1.getNombrePais().compareToIgnoreCase(s2.getNombrePais());
    		        			    }
    		        			});
    		            		listaRegiones.setListaRegiones(listRegiones);
    		            		
    		            		try {
    		            			// A list left empty by the status filter counts as a failure.
    		            			if( listRegiones.size() > 0 ){
    		            				SharedPreferences preferencias = getSharedPreferences("dataPfsManpowerApp", Context.MODE_PRIVATE);
    		            				SharedPreferences.Editor editor = preferencias.edit();
    		            				editor.putString("listaRegiones", ObjectSerializer.serialize(listaRegiones));
    		            				editor.commit();
    		            				// Stores the regions and then rebuilds the screen through
    		            				// ChangeRegionView.
    		            				ChangeRegionView();
    		            			}else{
    		            				// CERRAR PROCESO GENERAL
    		            				CloseCountryTask();
    		            			}
    							} catch (IOException e) {
    								e.printStackTrace();
    								// CERRAR PROCESO GENERAL
    								CloseCountryTask();
    							}
    						}else{
    							// CERRAR PROCESO GENERAL
    							CloseCountryTask();
    						}
    					}else{
    						// CERRAR PROCESO GENERAL
    						CloseCountryTask();
    					}
    				}else{
    					// CERRAR PROCESO GENERAL
    					CloseCountryTask();
    				}
    			}else{
    				// CERRAR PROCESO GENERAL
    				CloseCountryTask();
    			}
    		} catch (JSONException e) {
    			e.printStackTrace();
    			// CERRAR PROCESO GENERAL
    			CloseCountryTask();
    		}
        }

        @Override
        protected void onCancelled() {
            // Cancellation is reported like any other failure.
            CloseCountryTask();
        }
    }

	//AsyncTask que consulta los estados del pais seleccionado.
	private class StateTask extends AsyncTask<Void, Void, String[]>{
		JSONObject obj = null;
		String country = "";
		/**
		 * country is the selected country's claveManpower, sent as the request key.
		 */
		StateTask(String country){
			this.country = country;
		}
		protected String[] doInBackground(Void... params){
			try {
				// Same pattern as CountryTask: the response is parsed into obj, and an empty
				// response leaves obj null.
				String html = httpEndpoints.getCatLocalidades(country);
				if(html != null && !html.equals("")){
					if(Tools.isJSONValid(html)){
						obj = new JSONObject(html);
					}else{
						CloseCountryTask();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				CloseCountryTask();
			}

			return null;
		}


		protected void onPostExecute(final String[] result) {
			// A cancelled task gets onCancelled instead, so only the current request reaches here
			// and clearing the field is safe for the newer one.
			stateTask = null;
			Tools.closeLoad();

			try {
				if(obj != null){
					if(obj.has("data")){
						if(obj.has("code")){
							if(obj.getInt("code") == 200){

								JSONArray arrayData = obj.getJSONArray("data");

								for(int i=0; i<arrayData.length(); i++){
									JSONObject objData = arrayData.getJSONObject(i);
									// States use the key estatus, not status; only entries with
									// value 1 are kept.
									if(objData.getInt("estatus") == 1){
										EstadoBean estadoBean = new EstadoBean();
										estadoBean.setClaveEntidadFed(objData.getString("claveEntidadFed"));
										estadoBean.setDescEntidadFed(objData.getString("descEntidadFed"));
										listEstados.add(estadoBean);
									}
								}

								// Sorted by description ignoring case, so the list is
								// alphabetical.
								Collections.sort(listEstados, new Comparator<EstadoBean>() {
									@Override
									public int compare(EstadoBean s1, EstadoBean s2) {
										return s1.getDescEntidadFed().compareToIgnoreCase(s2.getDescEntidadFed());
									}
								});

								// With no states, setState is skipped and the failure alert is
								// shown.
								if(listEstados.size() > 0 ){
									setState();
								}else{
									// CERRAR PROCESO GENERAL
									listEstados.clear();
									CloseCountryTask();
								}
							}else{
								// CERRAR PROCESO GENERAL
								listEstados.clear();
								CloseCountryTask();
							}
						}else{
							// CERRAR PROCESO GENERAL
							listEstados.clear();
							CloseCountryTask();
						}
					}else{
						// CERRAR PROCESO GENERAL
						listEstados.clear();
						CloseCountryTask();
					}
				}else{
					// CERRAR PROCESO GENERAL
					listEstados.clear();
					CloseCountryTask();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// CERRAR PROCESO GENERAL
				listEstados.clear();
				CloseCountryTask();
			}
		}

		@Override
		protected void onCancelled() {
			// A request replaced by a later country's leaves that one's loader and list alone.
			if(stateTask == this){
				CloseCountryTask();
			}
		}
	}


}
