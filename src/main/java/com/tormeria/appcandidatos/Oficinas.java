package com.tormeria.appcandidatos;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.tormeria.bean.ListaUnidadesBean;
import com.tormeria.bean.PaisBean;
import com.tormeria.bean.UnidadesBean;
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

public class Oficinas extends ActivityManpower implements LocationListener , GoogleMap.OnMarkerClickListener, OnMapReadyCallback{

	private EndPoints httpEndpoints;							//objeto para consumir webservices
	private LinearLayout ll_offices_state;						//indicador de la región seleccionada 
	private LinearLayout ll_offices_detail;						//contenedor de la información de la oficina
	private LinearLayout ll_offices_detail_content;				//cuerpo del detalle de la oficina
	private GoogleMap officesMap = null;						//mapa de las oficinas
	private LocationManager locationManager;					//Administrador de ubicación
	private ScrollView ssl_offices_detail = null;				//scroll de la informacion de la oficina
	int offices_detail_height 		= 0;
	private boolean showDetail = false;
	private TextView offices_detail_tt;							//titulo de la oficina
	private TextView offices_detail_info;						//Información de la oficina
	private TextView offices_detail_contact;					//contacto de la oficina
	private TextView offices_detail_email;						//email de la oficina
	private TextView offices_detail_phone;						//Telefono de la oficina
	private String bestProvider;								//mejor servicio de localización seleccionado
	private PaisBean countryOffices = null;						//datos del país seleccionado
	private List<UnidadesBean> oficinasList = new ArrayList<UnidadesBean>();		//lista de las oficinas del pais seleccionado
	private View mapView = null;												//controlador para el mapa de las oficinas
	private OfficesTask officesTask = null;										//manejo de tareas para cargar la lista de oficinas
	private SharedPreferences preferencias = null;
	private Marker mSelectedMarker = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oficinas);
		preferencias = getSharedPreferences("dataPfsManpowerApp", Context.MODE_PRIVATE);
		httpEndpoints = new EndPoints(this,  Utils.getToken(this), Utils.getUser(this), Utils.getPassword(this), Utils.getBusinessLine(this), Utils.getUrl(this), "dataPfsManpowerApp");
		initView(getString( R.string.offices_tt_bar));			//inicia componentes 
		getRegister();											//alta del cellado para responder según el teléfono y la configuración del mismo
		try{
		   // Obtain the shared Tracker instance.
			Tracker mTracker = applicationManpower.getDefaultTracker();
		    mTracker.setScreenName("Oficinas");
		    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		}catch(Exception e){
			e.printStackTrace();
		}
		
		countryOffices = applicationManpower.getCountryConfig();
		
		ll_offices_state = (LinearLayout) findViewById(R.id.ll_offices_state); 
		ssl_offices_detail = (ScrollView) findViewById(R.id.ssl_offices_detail);
				
		//Boton para cambiar de región
		Button offices_state	= (Button)findViewById(R.id.offices_state);	
		offices_state.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Switching region puts the default pin back on the selected marker and closes the
				// panel before the region picker opens.
				if(mSelectedMarker != null){
					mSelectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ico_pin_mp));
				}
				mSelectedMarker = null;
				closeDetail();
				ChangeRegionView(false, getString(R.string.offices_change_region_tt)); //implementado en la Clase raiz
			}
		});

		//contenedor de la información de la oficina, generalmente esta oculto, aparece cuando se selecciona un marcador.
		ll_offices_detail = (LinearLayout) findViewById(R.id.ll_offices_detail); 
		//se desplaza hacia abajo su propia altura para dejarlo oculto
		ll_offices_detail.post(new Runnable() {
		    public void run() {
		    	offices_detail_height = ll_offices_detail.getHeight();
		    	ll_offices_detail.animate().setDuration(0).setInterpolator(new AccelerateInterpolator()).translationY(offices_detail_height);
		    }
		});
		
		ll_offices_detail_content = (LinearLayout) findViewById(R.id.ll_offices_detail_content); 
		
		offices_detail_tt				= (TextView) findViewById(R.id.offices_detail_tt);
		offices_detail_info				= (TextView) findViewById(R.id.offices_detail_info);
		offices_detail_contact			= (TextView) findViewById(R.id.offices_detail_contact);
		offices_detail_email			= (TextView) findViewById(R.id.offices_detail_email);
		offices_detail_phone			= (TextView) findViewById(R.id.offices_detail_phone);
		if(Tools.isGooglePlayAvailable(this)){
			try {
				MapsInitializer.initialize(getApplicationContext());
			} catch (Exception e) {
				e.printStackTrace();
			}	
			locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);
			SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.offices_map);
			mapView = mapFragment.getView();
			mapFragment.getMapAsync(this);
		}else{
			Tools.showDlgToast(this, getString(R.string.offices_alert_googleservice));
		}
		
		//solicitamos el permiso de ubicación si no se ha concedido
	    if (Build.VERSION.SDK_INT >= 23) {
	    	if (ActivityCompat.checkSelfPermission( this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
	    		new Handler().postDelayed(new Runnable() {
	    			@Override
	    			public void run() {
	    				//acciones que se ejecutan tras los milisegundos
	    				ActivityCompat.requestPermissions(Oficinas.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
	    			}
	    		}, 100);
	    	}
	    }
		
		cargarContenido();
	}
	
	/**
	 * Método para cerrar la información del detalle de la oficina.
	 */
	public void closeDetail(){
		if(showDetail){
			// showDetail becomes false only when the slide-out ends, so a back press during the
			// 100 ms animation still reaches this method instead of leaving the activity.
			ll_offices_detail.animate().setDuration(100).setInterpolator(new AccelerateInterpolator()).translationY(offices_detail_height).withEndAction(new Runnable() {
				public void run() {
					showDetail = false;
				}
			});
		}
	}
	
	/**
	 * proceso para ver que aplique múltiples eventos sobre el mapa
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		officesMap = googleMap;
		officesMap.getUiSettings().setZoomControlsEnabled(false);
		officesMap.setOnMarkerClickListener(this);
		officesMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng punto) {
				if(mSelectedMarker != null){
					mSelectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ico_pin_mp));
				}
				mSelectedMarker = null;
				closeDetail();
			}
		});
		
		
		//colocamos la zoom
		if(countryOffices != null){
			// A latitude or longitude of exactly 0 counts as "not configured", so the camera is
			// left where it was.
			if(countryOffices.getLatitud() != 0 && countryOffices.getLongitud() != 0){
				officesMap.clear();
		   		CameraUpdate zoom = CameraUpdateFactory.newLatLngZoom(new LatLng(countryOffices.getLatitud(), countryOffices.getLongitud()),5);
		   		officesMap.animateCamera(zoom);
			}
		}
		
		// The map fragment's internal views are looked up by numeric ids 1 and 2; the location
		// button's margins are only moved when view 1 exists, so a layout without it leaves the
		// default position.
		if (mapView != null && mapView.findViewById(Integer.parseInt("1")) != null) {
        	// Get the button view 
            View locationButton = ((View)mapView.findViewById(Integer.
                    parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
            // margen superior y derecho del botón de ubicación
            RelativeLayout.LayoutParams  rlp = (RelativeLayout.LayoutParams ) locationButton.getLayoutParams();
            
            int valueInPixels = (int) getResources().getDimension(R.dimen.padding_top_location);

            rlp.setMargins(0, valueInPixels, 20, 0);
        }
		
		showInformationMap();
	}
	
	
	/**
	 * proceso que revisa si se cuenta con los permisos necesarios para acceder a la ubicación del usuario 
	 */
	public void showInformationMap(){
		if(Tools.comprobarConexion(this)){
			Criteria criteria = new Criteria();
			// With enabledOnly false, a provider can be returned even when it is switched off; the
			// GPS state is checked separately below.
			bestProvider = locationManager.getBestProvider(criteria, false);
			if (bestProvider == null) {
			    if (Build.VERSION.SDK_INT < 23 || ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					Tools.showDlgToast(this, getString(R.string.offices_alert_wifi));
				}
			} else {
				boolean enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				if(enabled) {
					// Both GPS and network updates go to this activity. onLocationChanged stops
					// them after the first fix that arrives while a connection is available, and
					// onDestroy at the latest.
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
				} else {
					Tools.showDlgToast(this, getString(R.string.offices_alert_gps));
				}
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
				// This call and requestLocationUpdates are made without checking the location
				// permission first; the request in onCreate is sent only after a 100 ms delay.
				officesMap.setMyLocationEnabled(true);
			}
		}else{
			Tools.ErrorConexionInternet(this);
		}
	}
	
	/**
	 * Método que coloca los marcadores sobre el mapa con la información de cada oficina.
	 */
	public void setMarker(){
		officesMap.clear();
		if(oficinasList.size() > 0){
			String agenciaNombre;
			LatLng pos;
			UnidadesBean unidad;

			for(int x=0; x<oficinasList.size(); x++){
				unidad = oficinasList.get(x);
				agenciaNombre = unidad.getUniUnidad();
				pos = new LatLng(Double.parseDouble(unidad.getUniLatitud()),Double.parseDouble(unidad.getUniLongitud()));
				MarkerOptions opciones = new MarkerOptions();
				opciones.icon(BitmapDescriptorFactory.fromResource(R.drawable.ico_pin_mp));
				opciones.position(pos);
				opciones.title(agenciaNombre);
				Marker marker = officesMap.addMarker(opciones);
				// The tag stores the index into oficinasList, and onMarkerClick uses it to pick
				// the detail; the list must not be resorted or changed while these markers are
				// shown, or a tag points at the wrong office.
				marker.setTag(x);
			}
		}
	}
	
	/**
	 * Método para cambiar el país seleccionado por el usuario.
	 */
	public void setPais(PaisBean pais){
		countryOffices = pais;
	}
	
	/**
	 * cargamos la información del país seleccionado por el usuario
	 */
	public void cargarContenido(){
		countryOffices = applicationManpower.getCountryConfig();
		final Handler handler = new Handler();
		// The one-second delay gives onMapReady a chance to run first, so seeCountryUnits normally
		// finds officesMap set; if the map is still null, offices load but no markers are drawn.
		handler.postDelayed(new Runnable() {
		  @Override 
		  public void run() {
			  seeCountryUnits();
		  }
		}, 1000);
		
	}
	
	/**
	 * seleccionamos las oficinas de acuerdo al país seleccionado por el usuario
	 */
	public void seeCountryUnits(){
		mSelectedMarker = null;
		oficinasList.clear();
		if(officesMap != null) {officesMap.clear();}
		if(Tools.comprobarConexion(this)){
			if(countryOffices != null){
				if(countryOffices.getLatitud() != 0 && countryOffices.getLongitud() != 0){
					if(officesMap != null){
						officesMap.clear();
						CameraUpdate zoom = CameraUpdateFactory.newLatLngZoom(new LatLng(countryOffices.getLatitud(), countryOffices.getLongitud()),5);
						officesMap.animateCamera(zoom);
					}
				}
			}
			
			// Only one load runs at a time; officesTask is reset to null in onPostExecute or
			// CloseOfficesTask, and until then later calls do not start a new request.
			if(officesTask == null){
				Tools.showLoad(this, 1);
				// countryOffices is not null-checked on this branch, unlike the camera code above
				// it.
				officesTask = new OfficesTask(countryOffices.getIdPais());
				officesTask.execute((Void) null);
			}
		}else{
			if(countryOffices != null){
				if(countryOffices.getLatitud() != 0 && countryOffices.getLongitud() != 0){
					if(officesMap != null){
						officesMap.clear();
						CameraUpdate zoom = CameraUpdateFactory.newLatLngZoom(new LatLng(countryOffices.getLatitud(), countryOffices.getLongitud()),5);
						officesMap.animateCamera(zoom);
					}
				}
			}
			
			ListaUnidadesBean listaUnidades = new ListaUnidadesBean();
			try {
				// With no cached "listaUnidades" entry, the default is a serialized empty list, so
				// the filter below finds nothing. If deserializing fails, listaUnidades stays the empty
				// bean created above.
				listaUnidades = (ListaUnidadesBean) ObjectSerializer.deserialize(preferencias.getString("listaUnidades", ObjectSerializer.serialize(new ListaUnidadesBean())));
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			
			if(listaUnidades.getListaUnidades().size() > 0){
				UnidadesBean uni;
				List<UnidadesBean> listado = listaUnidades.getListaUnidades();
				for(int x=0; x<listado.size(); x++){
					uni = listado.get(x);
					// uni_id_pais is kept as a string and parsed here; a non-numeric value throws
					// NumberFormatException and is not caught.
					if(Integer.parseInt(uni.getUniIdPais()) == countryOffices.getIdPais()){
						oficinasList.add(uni);
					}
				}
				
				if(oficinasList.size() > 0){
					// Offices are sorted by name ignoring case, in the same order as the online
					// path, so marker tags match list indexes either way.
					Collections.sort(oficinasList, new Comparator<UnidadesBean>() {   
					    public int compare(UnidadesBean s1, UnidadesBean s2) {   
					    	return s1.getUniUnidad().compareToIgnoreCase(s2.getUniUnidad());
					    }   
					});
					
					if(Tools.isGooglePlayAvailable(this) && officesMap != null){
						setMarker();
					}
					
				}
			}
			// The cached offices are shown, and the missing connection is still reported.
			Tools.ErrorConexionInternetSolo(this);				
		}
	}
	
	/**
	 * Cerramos la carga de la información y mostramos el error generado por el web service
	 */
	public void CloseAllError(){
		// The task's background thread calls this method, so the error dialog is posted to the UI
		// thread.
		runOnUiThread(new Runnable() {
			public void run() {
				try{
					CloseOfficesTask();
					Tools.ErrorGenerar(Oficinas.this);
				} catch (Exception e) { 
					e.printStackTrace();
				} 
			}
		});
	}
	
	/**
	 * Cerramos los procesos de carga dependientes de la tarea de cargar las oficinas del país.
	 */
	public void CloseOfficesTask(){
		runOnUiThread(new Runnable() {
			public void run() {
				officesTask = null;
				Tools.closeLoad();
				if(!Tools.comprobarConexion(Oficinas.this)){
					Tools.ErrorConexionInternet(Oficinas.this);	
				}
			}
		});
	}
	
	public void Call(String telefono){
		Intent callIntent = new Intent(Intent.ACTION_VIEW);
		callIntent.setData(Uri.parse("tel:"+telefono));
		startActivity(callIntent);
	}
	
	/**
	 * evento para realizar una llamada
	 */
	public void onClickCall(View view){
		// An empty phone number shows the same message as a missing email.
		if(!offices_detail_phone.getText().toString().trim().equals("")){
			if (Build.VERSION.SDK_INT >= 23) {
				if (ContextCompat.checkSelfPermission( this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED ){
					// On the first tap, only the permission request is sent; the call is not
					// placed here after the grant, so the user must tap again.
					ActivityCompat.requestPermissions(this,  new String[]{android.Manifest.permission.CALL_PHONE},2);
				 }else{
					 Call(offices_detail_phone.getText().toString().trim());
				 }
		    }else{
		    	Call(offices_detail_phone.getText().toString().trim());
		    }
		}else{
			Tools.ErrorNoEmail(this);
		}
	}
	
	/**
	 * evento para enviar email al contacto de la oficina
	 */
	public void onClickEmail(View view){
		if(!offices_detail_email.getText().toString().trim().equals("")){

			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			// The chooser lists the apps that accept this MIME type; only the recipient is filled
			// in.
			emailIntent.setType("text/plain");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {offices_detail_email.getText().toString().trim()});
			startActivity(Intent.createChooser(emailIntent, getString(R.string.photo_agregar)));
		}else{
			Tools.ErrorNoEmail(this);
		}
	}
	
	/**
	 * Motramos la información de la oficina seleccionada.
	 * @param posicion posición de la oficina en la lista
	 */
	public void showDetail(int posicion){
		try{
			// The null check below does not guard against a bad index; get() throws for it, and
			// the surrounding catch only logs it.
			if(oficinasList.size() > 0){
				UnidadesBean detail = oficinasList.get(posicion);
				if(detail != null){
					offices_detail_tt.setText(detail.getUniUnidad());
					offices_detail_info.setText(Html.fromHtml(detail.getInformacion(
							getString(R.string.offices_info_direccion_tt), 
							getString(R.string.offices_info_calle_tt), 
							getString(R.string.offices_info_numero_tt), 
							getString(R.string.offices_info_cp_tt), 
							getString(R.string.offices_info_colonia_tt))));
					// Contact, email and phone rows are hidden when they are blank; a null value
					// from the bean throws at trim() and is caught below.
					if(!detail.getUniNomContacto().trim().equals("")){
						offices_detail_contact.setVisibility(View.VISIBLE);
						offices_detail_contact.setText(Html.fromHtml(getString(R.string.offices_info_contacto_tt, detail.getUniNomContacto()+" "+detail.getApPatContacto()+" "+detail.getApMatContacto())));
					}else{
						offices_detail_contact.setVisibility(View.GONE);
					}
					if(!detail.getUniMailContacto().trim().equals("")){
						offices_detail_email.setVisibility(View.VISIBLE);
						offices_detail_email.setText(detail.getUniMailContacto());
					}
					else{
						offices_detail_email.setVisibility(View.GONE);
					}
					if(!detail.getUniTelContacto().trim().equals("")){
						offices_detail_phone.setVisibility(View.VISIBLE);
						offices_detail_phone.setText(detail.getUniTelContacto());
					}
					else{
						offices_detail_phone.setVisibility(View.GONE);
					}
					ssl_offices_detail.smoothScrollTo(0, 0);
					// showDetail becomes true only after the panel has slid fully into view; until
					// then onBackPressed and closeDetail treat it as hidden.
					ll_offices_detail.animate().setDuration(100).setInterpolator(new AccelerateInterpolator()).translationY(0).withEndAction(new Runnable() {
						public void run() {
							showDetail = true;
						}
					});
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * en caso de permitir al app la ubicación del teléfono, lo centramos en el mapa, caso contrario se mantiene la centralizado en el país seleccionado
	 */
	@Override
	public void onLocationChanged(Location location) {
		if(Tools.comprobarConexion(this)){	
			// Zoom 12 moves in closer on the user's position than the country-level zoom 5 used
			// elsewhere.
			officesMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()),12));
		    // Both branches remove the updates, so updates always stop after the first fix,
		    // whatever the permission state.
		    if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) { 
		    	locationManager.removeUpdates(this);
			}else{
				locationManager.removeUpdates(this);
			}
		}
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	@Override
	public void onProviderEnabled(String provider) {
		
	}
	@Override
	public void onProviderDisabled(String provider) {
		
	}
	
	/**
	 * cuando se selecciona un marcador, ejecutamos esta función para mostrar la información correspondiente a la oficina 
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		if(mSelectedMarker != null){
			mSelectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ico_pin_mp));
		}
		mSelectedMarker = marker;
		mSelectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ico_pinmp_select));
		
		//mostramos el detalle de la oficina del marcador
		if(oficinasList.size() > 0){
			// The tag is the list index set in setMarker; an index beyond the current list makes
			// showDetail throw, and that is caught and only logged there.
			final int posicion = (int)marker.getTag();
			showDetail(posicion);
		}
		return false;
	}
	
	/**
	 * Proceso para cargar las oficinas que se encuentran dentro del país seleccionado por el usuario
	 */
	private class OfficesTask extends AsyncTask<Void, Void, String[]> {

		/**
		 * 38 is only a default; the constructor always replaces it with the selected country's id.
		 */
		int mPais = 38;								//id del país al cual se desea consultar las oficinas
		JSONArray jsonArray = null;					//lista de las oficinas obtenidas del JSON
		
		OfficesTask(int pais){
			mPais = pais;
		}
		
		@Override
		protected String[] doInBackground(Void... params) {
			try{
				// This network call runs on the background thread. Empty, null or invalid JSON
				// leaves jsonArray null, and CloseAllError alone reports the error.
				String response = httpEndpoints.getUnidadesNegocioPais(mPais);
				if(response != null && !response.equals("")){
					if(Tools.isJSONValid(response)){
						jsonArray = new JSONArray(response);
					}else{
						CloseAllError();
					}
				}else{
					CloseAllError();
				}
			}catch(JSONException e){
				e.printStackTrace();
				CloseAllError();
			}
			return null;
		}

		@Override
		protected void onPostExecute(final String[] success) {
			officesTask = null;
			Tools.closeLoad();
			JSONObject data = null;
			try{
				if(jsonArray != null){
					if(jsonArray.length() > 0){
						int activo = 0;
						for(int x=0; x<jsonArray.length(); x++){
							data = jsonArray.getJSONObject(x);
							activo = data.getInt("uni_activo"); //validamos si la unidad se encuentra activa o no
							// Only units with uni_active equal to 1 are listed. A missing key
							// throws JSONException and drops the whole batch into the error branch
							// below.
							if(activo == 1){
								UnidadesBean unidadesBean = new UnidadesBean();
								unidadesBean.setUniIdUnidad(data.getString("uni_id_unidad"));
								unidadesBean.setUniIdPais(data.getString("uni_id_pais"));
								unidadesBean.setUniIdEntidad(data.getString("uni_id_entidad"));
								unidadesBean.setUniUnidad(data.getString("uni_unidad"));
								unidadesBean.setUniDelegacion(data.getString("uni_delegacion"));
								unidadesBean.setUniColonia(data.getString("uni_colonia"));
								unidadesBean.setUniCalle(data.getString("uni_calle"));
								unidadesBean.setUniNumero(data.getString("uni_numero"));
								unidadesBean.setUniCodigoPostal(data.getString("uni_codigo_postal"));
								unidadesBean.setUniIdCcos(data.getString("uni_id_ccos"));
								unidadesBean.setUniActivo(data.getString("uni_activo"));
								unidadesBean.setUniNomContacto(data.getString("uni_nom_contacto"));
								unidadesBean.setApPatContacto(data.getString("ap_pat_contacto"));
								unidadesBean.setApMatContacto(data.getString("ap_mat_contacto"));
								unidadesBean.setUniMailContacto(data.getString("uni_mail_contacto"));
								unidadesBean.setUniTelContacto(data.getString("uni_tel_contacto"));
								unidadesBean.setUniLatitud(data.getString("uni_latitud"));
								unidadesBean.setUniLongitud(data.getString("uni_longitud"));
								// New units are appended to oficinasList, which is cleared only in
								// seeCountryUnits before the task starts.
								oficinasList.add(unidadesBean);
							}
						}
						// Units found before an exception stay in oficinasList, but no markers are
						// drawn for them.
						Collections.sort(oficinasList, new Comparator<UnidadesBean>() {   
						    public int compare(UnidadesBean s1, UnidadesBean s2) {   
						    	return s1.getUniUnidad().compareToIgnoreCase(s2.getUniUnidad());
						    }   
						});
						
						if(Tools.isGooglePlayAvailable(Oficinas.this)){
							if(officesMap != null){
								if(countryOffices != null){
									if(countryOffices.getLatitud() != 0 && countryOffices.getLongitud() != 0){
										// clear() removes any old markers before setMarker adds
										// the new set.
										officesMap.clear();
										CameraUpdate zoom = CameraUpdateFactory.newLatLngZoom(new LatLng(countryOffices.getLatitud(), countryOffices.getLongitud()),5);
										officesMap.animateCamera(zoom);
									}
								}
								//agregamos los marcadores
								setMarker();
							}
						}
					}else{
						Tools.ErrorGenerar(Oficinas.this);
						CloseOfficesTask();
					}
				}
			}catch(JSONException e){
				e.printStackTrace();
				Tools.ErrorGenerar(Oficinas.this);
				CloseOfficesTask();
			}
		}

		@Override
		protected void onCancelled() {
			CloseOfficesTask();
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		try{
			// marcamos la Activity actual.
	        if(applicationManpower != null){
	        	applicationManpower.setActivity(this);
	        	// The regions and business units are refreshed on every resume.
	        	applicationManpower.getCatRegiones();
	        	applicationManpower.getUnidadesNegocio();
	        }	
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	
	@Override
    public void onPause() {
         super.onPause();
    }

    @Override
    public void onDestroy() {
         super.onDestroy();
         // Updates still awaiting a first fix would keep this screen and the GPS alive.
         if (locationManager != null) {
             locationManager.removeUpdates(this);
         }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
    
    @Override
    public void onBackPressed() {
    	DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes the drawer, then the office panel, and only then leaves the activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if(showDetail){
        	closeDetail();
        }else{
            super.onBackPressed();
        }
    }

	
}
