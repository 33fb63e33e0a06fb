/*
 * Shows the full detail of one job vacancy passed in through the launching Intent, and lets the
 * user save it as a favorite, share it or apply to it. onCreate reads the vacancy, wires the three
 * buttons and starts DetalleVacanteTask. That task fetches the vacancy by id in the background,
 * parses the reply with Jsoup, copies each field into the same VacantesBean and renders the text
 * views. Server-side favorites and applications run through AddFavoritesTask and PostulationTask,
 * but only when the stored "registerApp" flag is set and the stored country of origin matches the
 * current country key; an unregistered user gets a local favorite or is offered the registration
 * screen instead. Each task field stays non-null while its request runs, so a second tap cannot
 * launch a duplicate, and the close helpers clear those fields and close the shared loader.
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
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tormeria.bean.PaisBean;
import com.tormeria.bean.UsuarioBean;
import com.tormeria.bean.VacantesBean;
import com.tormeria.manpowerlib.EndPoints;
import com.tormeria.manpowerlib.Tools;
import com.tormeria.util.Utils;

import java.net.URLEncoder;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class DetalleVacante extends AppCompatActivity  {

	private Toolbar toolbar;

	private TextView detail_tittle = null;
	private TextView detail_description = null;
	private TextView detail_schedule = null;
	private TextView detail_salary = null;
	private TextView detail_days = null;
	private TextView detail_location = null;
	private TextView detail_profile = null;


	/**
	 * The vacancy received from the caller. DetalleVacanteTask overwrites its fields in place, so
	 * once loading has finished the share and apply actions use the refreshed title and id.
	 */
	private VacantesBean detalleVacante = null;
	/**
	 * isPostulate and isFavorites come from the extras and only hide the apply and favorite
	 * buttons; both default to false when the caller leaves them out.
	 */
	private boolean isPostulate = false;
	private boolean isFavorites = false;
	/**
	 * Non-null while the detail request runs; onPostExecute and closeVacanteVista set it back to
	 * null.
	 */
	private DetalleVacanteTask detalleVacanteTask = null;
	private EndPoints httpEndpoints = null;
	private ApplicationManpower applicationManpower = null;
	private PaisBean paisBean = null;
	private UsuarioBean usuarioBean = null;

	/**
	 * Request guard for the favorite button, cleared by AddFavoritesTask.onPostExecute or
	 * CloseAddTask.
	 */
	private AddFavoritesTask addFavoritesTask = null;
	/**
	 * The one alert this screen holds. Every handler dismisses and drops it before building a new
	 * alert, so a replaced alert never stays open behind the new one.
	 */
	private Dialog dialogGeneral = null;
	/**
	 * Request guard for the apply button, cleared by PostulationTask.onPostExecute or
	 * CloseAddTask.
	 */
	private PostulationTask postulationTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detalle_vacante);

		// The cast throws ClassCastException unless the running Application is an
		// ApplicationManpower; the screen registers itself with it before anything else.
		applicationManpower = (ApplicationManpower) getApplicationContext();
		applicationManpower.setActivity(this);
		// An analytics failure is only logged, so a tracker problem cannot stop the screen from
		// opening.
		try {
			Tracker mTracker = applicationManpower.getDefaultTracker();
			mTracker.setScreenName("Detalle~Vacante");
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		} catch (Exception e) {
			e.printStackTrace();
		}

		paisBean = applicationManpower.getCountryConfig();
		usuarioBean = applicationManpower.getDataUsuario();

		// The endpoint client is built from the token, credentials, business line and URL that
		// Utils reads; its last argument is the same preferences name the click handlers and
		// onResume open.
		httpEndpoints = new EndPoints(this, Utils.getToken(this), Utils.getUser(this), Utils.getPassword(this), Utils.getBusinessLine(this), Utils.getUrl(this),"dataPfsManpowerApp");

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// The bean arrives as a Serializable extra under "detalleVacante", the same key
			// PostulationTask uses to pass it on to DetalleVacantePostulacion.
			detalleVacante = (VacantesBean) extras.getSerializable("detalleVacante");
			isPostulate = extras.getBoolean("isPostulate", false);
			isFavorites = extras.getBoolean("isFavorites", false);
		}else{
			// Without extras there is no vacancy to show, so the screen is left at once.
			onBackPressed();
			return;
		}

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
		setSupportActionBar(toolbar);

		mTitle.setText(getString(R.string.detail_tt_bar));
		mTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_buscar_w,0,0,0);
		mTitle.setCompoundDrawablePadding(10);

		// The default title is hidden because the custom TextView inside the toolbar shows it; the
		// up arrow stays and is handled in onOptionsItemSelected.
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		detail_tittle = (TextView)findViewById(R.id.detail_tittle);
		// The passed title is shown at once, before the server reply, and onPostExecute sets it
		// again from the refreshed bean.
		detail_tittle.setText(detalleVacante.getTituloVacante());

		detail_description = (TextView)findViewById(R.id.detail_description);
		detail_schedule = (TextView)findViewById(R.id.detail_schedule);
		detail_salary = (TextView)findViewById(R.id.detail_salary);
		detail_days = (TextView)findViewById(R.id.detail_days);
		detail_location = (TextView)findViewById(R.id.detail_location);
		detail_profile = (TextView)findViewById(R.id.detail_profile);

		// A vacancy opened from the favorites list gets no favorite button, since it is already
		// saved.
		if(isFavorites){
			((ImageButton) findViewById(R.id.detail_btn_favorites)).setVisibility(View.GONE);
		}

		((ImageButton) findViewById(R.id.detail_btn_favorites)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				// "registerApp" and "countryOrigin" are read fresh on every tap, so a change to
				// them while this screen is open takes effect on the next tap.
				final SharedPreferences preferencias = getSharedPreferences("dataPfsManpowerApp", Context.MODE_PRIVATE);
				if(preferencias.getBoolean("registerApp", false)){

					try {
						String countryOrigin = preferencias.getString("countryOrigin", "");
						PaisBean paisBean = applicationManpower.getCountryConfig();
						// A registered user may add a server-side favorite only when the saved
						// origin equals the current country key. With origin "X" and current key
						// "Y" the detail_alert_favorites_pais alert opens and no request is sent.
						String countryConfig  = paisBean.getClaveManpower();

						if(countryOrigin.equals(countryConfig)){
							if (Tools.comprobarConexion(DetalleVacante.this)) {
								// A tap while the previous request is still running does nothing,
								// because the field stays set until the task finishes or
								// CloseAddTask clears it.
								if (addFavoritesTask == null) {
									Tools.showLoad(DetalleVacante.this, 1);
									// The user id is stored as a string and is parsed here. A
									// non-numeric id lands in the catch, which closes the loader
									// and shows the general error.
									addFavoritesTask = new AddFavoritesTask(detalleVacante.getIdVacante(), Integer.parseInt(usuarioBean.getIdUsuario()));
									addFavoritesTask.execute((Void) null);
								}
							}else{
								Tools.ErrorConexionInternet(DetalleVacante.this);
							}
						}else{
							if (dialogGeneral != null) {
								dialogGeneral.dismiss();
								dialogGeneral = null;
							}
							dialogGeneral = Tools.alertOne(DetalleVacante.this, getString(R.string.detail_alert_favorites_pais), getString(R.string.detail_alert_postulatio_btn), 1);
							((Button) dialogGeneral.findViewById(R.id.btn_one)).setOnClickListener(new OnClickListener() {
								public void onClick(View view) {
									if (dialogGeneral != null) {
										dialogGeneral.dismiss();
										dialogGeneral = null;
									}
									Tools.closeAlert();
								}
							});
							dialogGeneral.show();
						}
					}catch (Exception e){
						e.printStackTrace();
						Tools.closeLoad();
						Tools.showDlgToastShort(DetalleVacante.this, getString(R.string.error_general));
					}

				}else{
					// Unregistered users get a local favorite keyed by the vacancy id as a string.
					// The local save runs right away on the UI thread; the 700 ms delay only keeps
					// the loader on screen before the result alert appears.
					Tools.showLoad(DetalleVacante.this, 1);
					final boolean success = Tools.addFavoritesLocal(DetalleVacante.this , detalleVacante.getIdVacante()+"", "dataPfsManpowerApp");
					new Handler().postDelayed(new Runnable() {
						public void run() {
							Tools.closeLoad();
							if(success){
								if (dialogGeneral != null) {
									dialogGeneral.dismiss();
									dialogGeneral = null;
								}
								// Success and failure build the same one-button alert and differ
								// only in its message.
								dialogGeneral = Tools.alertOne(DetalleVacante.this, getString(R.string.home_alert_success), getString(R.string.home_alert_btn), 1);
								Button btn_uno = (Button) dialogGeneral.findViewById(R.id.btn_one);
								btn_uno.setOnClickListener(new OnClickListener() {
									public void onClick(View view) {
										if (dialogGeneral != null) {
											dialogGeneral.dismiss();
											dialogGeneral = null;
										}
										Tools.closeAlert();
									}
								});
								dialogGeneral.show();
							}else{
								if (dialogGeneral != null) {
									dialogGeneral.dismiss();
									dialogGeneral = null;
								}
								dialogGeneral = Tools.alertOne(DetalleVacante.this, getString(R.string.home_alert_not_local_success), getString(R.string.home_alert_btn), 1);
								Button btn_uno = (Button) dialogGeneral.findViewById(R.id.btn_one);
								btn_uno.setOnClickListener(new OnClickListener() {
									public void onClick(View view) {
										if (dialogGeneral != null) {
											dialogGeneral.dismiss();
											dialogGeneral = null;
										}
										Tools.closeAlert();
									}
								});
								dialogGeneral.show();
							}
						}
					}, 700L);

				}
			}
		});

		((ImageButton) findViewById(R.id.detail_btn_share)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				try{
					// The title is URL-encoded as UTF-8 and joined to the id with a hyphen, so id
					// 15 with title "Chofer de reparto" gives "15-Chofer+de+reparto". The subject
					// and display text keep the raw title.
					String titleSend = URLEncoder.encode(detalleVacante.getTituloVacante(), "UTF-8");
					String subject = getString(R.string.share_message,detalleVacante.getTituloVacante());
					Tools.compartirRedesSociales(DetalleVacante.this, subject, detalleVacante.getIdVacante()+"-"+titleSend, detalleVacante.getTituloVacante(), Utils.getUrlShare(DetalleVacante.this));
				}catch (Exception e ){
					// A failing encode or share is only logged and the screen stays as it is.
					e.printStackTrace();
				}
			}
		});

		// A vacancy the user has already applied to gets no apply button.
		if(isPostulate){
			((Button) findViewById(R.id.detail_btn_postulation)).setVisibility(View.GONE);
		}

		((Button) findViewById(R.id.detail_btn_postulation)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				final SharedPreferences preferencias = getSharedPreferences("dataPfsManpowerApp", Context.MODE_PRIVATE);
				// Applying uses the same gate as favorites: the registration flag first, then the
				// country match.
				if(preferencias.getBoolean("registerApp", false)){

					try {
						String countryOrigin = preferencias.getString("countryOrigin", "");
						PaisBean paisBean = applicationManpower.getCountryConfig();
						String countryConfig  = paisBean.getClaveManpower();

						if(countryOrigin.equals(countryConfig)){
							if (Tools.comprobarConexion(DetalleVacante.this)) {
								// As with favorites, the guard drops taps while an application
								// request is still running.
								if (postulationTask == null) {
									Tools.showLoad(DetalleVacante.this, 1);
									// The same string-to-int parse as for favorites; a non-numeric
									// id ends in the catch below, which closes the loader and
									// shows the general error.
									postulationTask = new PostulationTask(detalleVacante.getIdVacante(),Integer.parseInt(usuarioBean.getIdUsuario()));
									postulationTask.execute((Void) null);
								}
							}else{
								Tools.ErrorConexionInternet(DetalleVacante.this);
							}
						}else{
							if (dialogGeneral != null) {
								dialogGeneral.dismiss();
								dialogGeneral = null;
							}
							dialogGeneral = Tools.alertOne(DetalleVacante.this, getString(R.string.detail_alert_postulatio_pais), getString(R.string.detail_alert_postulatio_btn), 1);
							((Button) dialogGeneral.findViewById(R.id.btn_one)).setOnClickListener(new OnClickListener() {
								public void onClick(View view) {
									if (dialogGeneral != null) {
										dialogGeneral.dismiss();
										dialogGeneral = null;
									}
									Tools.closeAlert();
								}
							});
							dialogGeneral.show();
						}
					}catch (Exception e){
						e.printStackTrace();
						Tools.closeLoad();
						Tools.showDlgToastShort(DetalleVacante.this, getString(R.string.error_general));
					}

				}else{
					if (dialogGeneral != null) {
						dialogGeneral.dismiss();
						dialogGeneral = null;
					}
					// An unregistered user is offered registration instead of applying: the first
					// button opens Registro through Utils.changeScreen, and the second only closes
					// the alert.
					dialogGeneral = Tools.alertTwo(DetalleVacante.this, getString(R.string.detail_alert_postulatio), getString(R.string.detail_alert_postulatio_btn), 1,getString(R.string.detail_alert_postulatio_cancelar) , 1);
					((Button) dialogGeneral.findViewById(R.id.btn_one)).setOnClickListener(new OnClickListener() {
						public void onClick(View view) {
							if (dialogGeneral != null) {
								dialogGeneral.dismiss();
								dialogGeneral = null;
							}
							Tools.closeAlert();
							Utils.changeScreen(DetalleVacante.this,Registro.class,null,100);
						}
					});
					((Button) dialogGeneral.findViewById(R.id.btn_two)).setOnClickListener(new OnClickListener() {
						public void onClick(View view) {
							if (dialogGeneral != null) {
								dialogGeneral.dismiss();
								dialogGeneral = null;
							}
							Tools.closeAlert();
						}
					});
					dialogGeneral.show();
			    }
			}
		});

		// The detail is requested only when a connection is available; without one the connection
		// error is shown and the screen is left.
		if (Tools.comprobarConexion(DetalleVacante.this)) {
			if (detalleVacanteTask == null) {
				Tools.showLoad(DetalleVacante.this,1);
				detalleVacanteTask = new DetalleVacanteTask();
				detalleVacanteTask.execute((Void) null);
			}else {
				Tools.ErrorGenerar(DetalleVacante.this);
				onBackPressed();
			}
		} else {
			Tools.ErrorConexionInternet(DetalleVacante.this);
			onBackPressed();
		}
	}


	/**
	 * Loads the vacancy detail. doInBackground only downloads and parses, keeping the parsed
	 * document in doc so onPostExecute can read it on the UI thread; the String[] result is always
	 * null.
	 */
	private class DetalleVacanteTask extends AsyncTask<Void, Void, String[]> {

		String html = "";
		private Document doc = null;

		DetalleVacanteTask() {
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {

				// The request uses the id from the passed bean, so the caller must have set it.
				html = httpEndpoints.getConsultaDetalleVacantes(detalleVacante.getIdVacante());
				if (html != null && !html.equals("")) {
					doc = Jsoup.parse(html);
				} else {
					// An empty or null response leaves doc null. CloseAllError then posts an error
					// and a back-navigation to the UI thread, and onPostExecute, finding doc null,
					// adds nothing.
					CloseAllError();
				}

			} catch (Exception e) {
				e.printStackTrace();
				CloseAllError();
			}
			return null;
		}

		@Override
		protected void onPostExecute(final String[] success) {
			// Clearing the guard first lets a later load start again, and the loader is closed
			// before any branch below runs.
			detalleVacanteTask = null;
			Tools.closeLoad();

			try {
				// doc stays null only when the request failed, which CloseAllError has reported.
				if (doc != null) {
					// Only the first detalleVacante element is read. A reply without one shows
					// detail_search_error, whose button also leaves the screen.
					Elements elementRespuesta = doc.select("detalleVacante");
					if(elementRespuesta.size()>0) {

						// An id_vacante of "0", after trimming, is treated the same as a missing
						// element.
						String id_vacante = elementRespuesta.get(0).getElementsByTag("id_vacante").text();
						if(!id_vacante.trim().equals("0")) {
							// A missing tag yields "" because Jsoup's text() on an empty selection
							// returns an empty string, so the string fields are never null and the
							// blank checks below suffice. Numbers are stricter: an empty or
							// non-numeric sueldo_desde, sueldo_hasta or id_estatus makes
							// parseDouble or parseInt throw, which lands in the catch, shows the
							// general error and leaves the screen.
							detalleVacante.setIdVacante(Tools.returnInteger(id_vacante));
							detalleVacante.setDescripcionVacante(elementRespuesta.get(0).getElementsByTag("descripcion_vacante").text());
							detalleVacante.setDescripcionEntidadFederatriva(elementRespuesta.get(0).getElementsByTag("descripcion_entidad_federatriva").text());
							detalleVacante.setDescripcionMunicipio(elementRespuesta.get(0).getElementsByTag("descripcion_municipio").text());
							detalleVacante.setDescripcionPais(elementRespuesta.get(0).getElementsByTag("descripcion_pais").text());
							detalleVacante.setDiasLaborar(elementRespuesta.get(0).getElementsByTag("dias_laborar").text());
							detalleVacante.setHorarioDesde(elementRespuesta.get(0).getElementsByTag("horario_desde").text());
							detalleVacante.setHorarioHasta(elementRespuesta.get(0).getElementsByTag("horario_hasta").text());
							detalleVacante.setDescripcionMoneda(elementRespuesta.get(0).getElementsByTag("descripcion_moneda").text());
							// Boolean.parseBoolean returns true only for "true" in any letter
							// case, so a missing or different value hides the salary.
							detalleVacante.setMostrarSalario(Boolean.parseBoolean(elementRespuesta.get(0).getElementsByTag("mostrarSalario").text()));
							detalleVacante.setSueldoDesde(Double.parseDouble(elementRespuesta.get(0).getElementsByTag("sueldo_desde").text()));
							detalleVacante.setSueldoHasta(Double.parseDouble(elementRespuesta.get(0).getElementsByTag("sueldo_hasta").text()));
							detalleVacante.setTituloVacante(elementRespuesta.get(0).getElementsByTag("titulo_vacante").text());

							detalleVacante.setEdadDesde(elementRespuesta.get(0).getElementsByTag("edad_desde").text());
							detalleVacante.setEdadHasta(elementRespuesta.get(0).getElementsByTag("edad_hasta").text());

							detalleVacante.setDescripcionEstadoCivil(elementRespuesta.get(0).getElementsByTag("descripcion_estado_civil").text());
							detalleVacante.setDescNivelEstudio(elementRespuesta.get(0).getElementsByTag("descNivelEstudio").text());
							detalleVacante.setDescripcionGenero(elementRespuesta.get(0).getElementsByTag("descripcion_genero").text());
							detalleVacante.setDescIdioma(elementRespuesta.get(0).getElementsByTag("descIdioma").text());
							detalleVacante.setDescNivIdioma(elementRespuesta.get(0).getElementsByTag("descNivIdioma").text());

							detalleVacante.setConHabilidades(elementRespuesta.get(0).getElementsByTag("conHabilidades").text());
							detalleVacante.setInsEspeciales(elementRespuesta.get(0).getElementsByTag("insEspeciales").text());

							detalleVacante.setNombreCliente(elementRespuesta.get(0).getElementsByTag("nombre_cliente").text());
							detalleVacante.setDescripcionPresentacion(elementRespuesta.get(0).getElementsByTag("descripcion_presentacion").text());
							detalleVacante.setDescripcionPrestacion(elementRespuesta.get(0).getElementsByTag("descripcion_prestacion").text());
							detalleVacante.setEmail(elementRespuesta.get(0).getElementsByTag("email").text());
							detalleVacante.setDescripcionDisponibilidadViajar(elementRespuesta.get(0).getElementsByTag("descripcion_disponibilidad_viajar").text());
							detalleVacante.setReubicacion(elementRespuesta.get(0).getElementsByTag("reubicacion").text());
							detalleVacante.setIdEstatus(Integer.parseInt(elementRespuesta.get(0).getElementsByTag("id_estatus").text()));



							detail_tittle.setText(detalleVacante.getTituloVacante());

							// With client name N the description starts with "<b>Empresa:</b>
							// N<br/>" and then the vacancy text; a blank client name leaves only
							// the vacancy text. Tools.fromHtml renders the markup.
							String descripcion = "";
							if(!detalleVacante.getNombreCliente().trim().equals("")) {
								descripcion+= "<b>Empresa:</b> "+detalleVacante.getNombreCliente() + "<br/>";
							}
							descripcion+= detalleVacante.getDescripcionVacante();
							detail_description.setText(Tools.fromHtml(descripcion));

							// The schedule shows both bounds as received, so two missing tags
							// still give " - ".
							detail_schedule .setText(detalleVacante.getHorarioDesde() + " - " + detalleVacante.getHorarioHasta());

							String sueldo = "";
							// When mostrarSalario is false the salary reads "--". Either way, a
							// non-blank descripcion_prestacion adds a labelled benefits line after
							// a break.
							if (detalleVacante.getMostrarSalario()) {
								// Both amounts go through Tools.moneyFormatNotDecimal with the
								// current country key, and then into the item_sueldos pattern with
								// the currency description.
								sueldo = String.format(getString(R.string.item_sueldos), Tools.moneyFormatNotDecimal(detalleVacante.getSueldoDesde(),paisBean.getClaveManpower()), Tools.moneyFormatNotDecimal(detalleVacante.getSueldoHasta(),paisBean.getClaveManpower()), detalleVacante.getDescripcionMoneda());
							}else {
								sueldo = "--";
							}
							if(!detalleVacante.getDescripcionPrestacion().trim().equals("")){
								sueldo += "<br/><b>Prestaciones:</b> "+detalleVacante.getDescripcionPrestacion();
							}

							detail_salary.setText(Tools.fromHtml(sueldo));

							detail_days.setText(detalleVacante.getDiasLaborar());

							// Location joins state and country with ", ", skipping blank parts.
							// The separator is added only when the string already holds text, so
							// state "Jalisco" and country "México" give "Jalisco, México", and a
							// blank state gives just "México". The municipality is stored in the
							// bean but not shown.
							String ubicacion = "";
							if (!detalleVacante.getDescripcionEntidadFederatriva().trim().equals("")) {
								ubicacion = ubicacion+ (ubicacion.equals("") ? "" : ", ") + detalleVacante.getDescripcionEntidadFederatriva();
							}
							if (!detalleVacante.getDescripcionPais().trim().equals("")) {
								ubicacion = ubicacion + (ubicacion.equals("") ? "" : ", ") + detalleVacante.getDescripcionPais();
							}
							detail_location.setText(ubicacion);

							// The profile is built as labelled HTML lines, each added only when
							// its value is not blank after trimming.
							String perfil = "";
							if(!detalleVacante.getDescripcionGenero().trim().equals("")){
								perfil +="<b>Genero:</b> "+detalleVacante.getDescripcionGenero()+"<br/>";
							}
							if(!detalleVacante.getDescripcionEstadoCivil().trim().equals("")){
								perfil +="<b>Estado civil:</b> "+detalleVacante.getDescripcionEstadoCivil()+"<br/>";
							}
							// Age appears only when both bounds are non-blank and neither is "0":
							// 18 and 35 give "Edad: 18 - 35", while 0 and 35 drop the line.
							if(!detalleVacante.getEdadDesde().trim().equals("") && !detalleVacante.getEdadHasta().trim().equals("") && !detalleVacante.getEdadDesde().trim().equals("0") && !detalleVacante.getEdadHasta().trim().equals("0")){
								perfil +="<b>Edad:</b> "+detalleVacante.getEdadDesde()+" - "+detalleVacante.getEdadHasta()+"<br/>";
							}
							if(!detalleVacante.getConHabilidades().trim().equals("")){
								perfil +="<b>Habilidades:</b> "+detalleVacante.getConHabilidades()+"<br/>";
							}
							// Special instructions have no label. They are skipped when blank or
							// exactly "n/a" or "na" after trimming; the comparison is
							// case-sensitive, so "N/A" is still shown.
							if(!detalleVacante.getInsEspeciales().trim().equals("") && !detalleVacante.getInsEspeciales().trim().equals("n/a") && !detalleVacante.getInsEspeciales().trim().equals("na")){
								perfil +=detalleVacante.getInsEspeciales()+"<br/>";
							}
							if(!detalleVacante.getDescNivelEstudio().trim().equals("")){
								perfil +="<b>Escolaridad:</b> "+detalleVacante.getDescNivelEstudio()+"<br/>";
							}
							if(!detalleVacante.getDescIdioma().trim().equals("")){
								// The language level follows the language in parentheses, even
								// when the level is blank.
								perfil +="<b>Idioma:</b> "+detalleVacante.getDescIdioma()+" ("+detalleVacante.getDescNivIdioma()+")<br/>";
							}
							if(!detalleVacante.getDescripcionPresentacion().trim().equals("")){
								perfil +="<b>Presentación:</b> "+detalleVacante.getDescripcionPresentacion()+"<br/>";
							}
							if(!detalleVacante.getDescripcionDisponibilidadViajar().trim().equals("")){
								perfil +="<b>Disponibilidad para viajar:</b> "+detalleVacante.getDescripcionDisponibilidadViajar()+"<br/>";
							}
							if(!detalleVacante.getReubicacion().trim().equals("")){
								// Relocation reads "No" for "0" and "Si" for any other non-blank
								// value, such as "1".
								perfil +="<b>Se requiere cambiar de residencia:</b> "+(detalleVacante.getReubicacion().equals("0") ? "No" : "Si")+"<br/>";
							}
							// The e-mail line comes last and so has no trailing break.
							if(!detalleVacante.getEmail().trim().equals("")){
								perfil +="<b>E-mail:</b> "+detalleVacante.getEmail();
							}

							detail_profile.setText(Tools.fromHtml(perfil));
							// An id_estatus of 0 also hides the apply button, on top of the
							// isPostulate extra.
							if(detalleVacante.getIdEstatus()==0){
								((Button) findViewById(R.id.detail_btn_postulation)).setVisibility(View.GONE);
							}
						}else{
							if (dialogGeneral != null) {
								dialogGeneral.dismiss();
								dialogGeneral = null;
							}
							// Going back from this alert closes the detail screen, since there is
							// no vacancy to show.
							dialogGeneral = Tools.alertOne(DetalleVacante.this, getString(R.string.detail_search_error), getString(R.string.home_alert_btn), 1);
							Button btn_uno = (Button) dialogGeneral.findViewById(R.id.btn_one);
							btn_uno.setOnClickListener(new OnClickListener() {
								public void onClick(View view) {
									if (dialogGeneral != null) {
										dialogGeneral.dismiss();
										dialogGeneral = null;
									}
									Tools.closeAlert();
									onBackPressed();
								}
							});
							dialogGeneral.show();
						}
					}else{
						if (dialogGeneral != null) {
							dialogGeneral.dismiss();
							dialogGeneral = null;
						}
						// Same alert and exit as the id "0" case, here for a reply with no
						// detalleVacante element.
						dialogGeneral = Tools.alertOne(DetalleVacante.this, getString(R.string.detail_search_error), getString(R.string.home_alert_btn), 1);
						Button btn_uno = (Button) dialogGeneral.findViewById(R.id.btn_one);
						btn_uno.setOnClickListener(new OnClickListener() {
							public void onClick(View view) {
								if (dialogGeneral != null) {
									dialogGeneral.dismiss();
									dialogGeneral = null;
								}
								Tools.closeAlert();
								onBackPressed();
							}
						});
						dialogGeneral.show();
					}

				}
			} catch (Exception e) {
				// Any parse or rendering failure, including a bad number, shows the general error
				// and leaves through closeVacanteVista.
				e.printStackTrace();
				Tools.ErrorGenerar(DetalleVacante.this);
				closeVacanteVista();
			}

		}

		@Override
		protected void onCancelled() {
			// A cancelled load closes the screen the same way a failed one does.
			closeVacanteVista();
		}
	}

	/**
	 * Called from the background thread when the detail request fails or returns nothing. The work
	 * is posted to the UI thread because it touches the loader and finishes the activity. The
	 * error shows first; CloseDetalleVacanteTask then runs closeVacanteVista inline, since
	 * runOnUiThread runs at once when already on the UI thread.
	 */
	public void CloseAllError(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Tools.ErrorGenerar(DetalleVacante.this);
					CloseDetalleVacanteTask();
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Safe to call from any thread, as it always hands closeVacanteVista to the UI thread.
	 */
	public void CloseDetalleVacanteTask() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				closeVacanteVista();
			}
		});
	}

	/**
	 * Shared exit for the detail screen. It clears the detail guard, closes the loader, adds a
	 * connection error when offline so the user sees why, then leaves. Exceptions are only logged,
	 * and it must run on the UI thread.
	 */
	public void closeVacanteVista(){
		try {
			detalleVacanteTask = null;
			Tools.closeLoad();
			if (!Tools.comprobarConexion(DetalleVacante.this)) {
				Tools.ErrorConexionInternet(DetalleVacante.this);
			}
			onBackPressed();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Sends the favorite to the server for a registered user. Both ids are fixed when the task is
	 * built, and the parsed reply passes to onPostExecute through doc.
	 */
	private class AddFavoritesTask extends AsyncTask<Void, Void, String[]> {

		String html = "";
		int idVacante = 0;
		int idUsuario = 0;
		private Document doc = null;

		AddFavoritesTask(int idVacante, int idUsuario) {
			this.idVacante = idVacante;
			this.idUsuario = idUsuario;

		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {

				// A null or empty reply, or an exception, goes to CloseAllAddError, which keeps
				// the screen open.
				html = httpEndpoints.getAgregaVacanteFavoritos(idVacante,idUsuario);
				if (html != null && !html.equals("")) {
					doc = Jsoup.parse(html);
				} else {
					CloseAllAddError();
				}

			} catch (Exception e) {
				e.printStackTrace();
				CloseAllAddError();
			}
			return null;
		}

		@Override
		protected void onPostExecute(final String[] success) {
			// The guard is cleared before the reply is read, so the button works again whatever
			// the outcome.
			addFavoritesTask = null;
			Tools.closeLoad();

			try {
				// doc stays null only when the request failed, which CloseAllAddError has reported.
				if (doc != null) {
					Elements elementRespuesta = doc.select("agregarVacantesfavoritas");
					if (elementRespuesta.size() > 0) {
						String codigo = elementRespuesta.get(0).getElementsByTag("codigo").text();
						String estatus = elementRespuesta.get(0).getElementsByTag("estatus").text();

						// Success needs codigo equal to "OK" after trimming and estatus exactly
						// "true" without trimming. Anything else shows the server's mensaje text,
						// which is empty when that tag is missing.
						if (codigo.trim().equals("OK") && estatus.equals("true")) {
							if (dialogGeneral != null) {
								dialogGeneral.dismiss();
								dialogGeneral = null;
							}
							dialogGeneral = Tools.alertOne(DetalleVacante.this, getString(R.string.home_alert_success), getString(R.string.home_alert_btn), 1);
							Button btn_uno = (Button) dialogGeneral.findViewById(R.id.btn_one);
							btn_uno.setOnClickListener(new OnClickListener() {
								public void onClick(View view) {
									if (dialogGeneral != null) {
										dialogGeneral.dismiss();
										dialogGeneral = null;
									}
									Tools.closeAlert();
								}
							});
							dialogGeneral.show();
						} else {
							String mensaje = elementRespuesta.get(0).getElementsByTag("mensaje").text();
							if (dialogGeneral != null) {
								dialogGeneral.dismiss();
								dialogGeneral = null;
							}
							dialogGeneral = Tools.alertOne(DetalleVacante.this, mensaje, getString(R.string.home_alert_btn), 1);
							Button btn_uno = (Button) dialogGeneral.findViewById(R.id.btn_one);
							btn_uno.setOnClickListener(new OnClickListener() {
								public void onClick(View view) {
									if (dialogGeneral != null) {
										dialogGeneral.dismiss();
										dialogGeneral = null;
									}
									Tools.closeAlert();
								}
							});
							dialogGeneral.show();
						}
					} else {
						if (dialogGeneral != null) {
							dialogGeneral.dismiss();
							dialogGeneral = null;
						}
						// A reply without an agregarVacantesfavoritas element gets the generic
						// home_alert_error; unlike the detail task, the screen stays open.
						dialogGeneral = Tools.alertOne(DetalleVacante.this, getString(R.string.home_alert_error), getString(R.string.home_alert_btn), 1);
						Button btn_uno = (Button) dialogGeneral.findViewById(R.id.btn_one);
						btn_uno.setOnClickListener(new OnClickListener() {
							public void onClick(View view) {
								if (dialogGeneral != null) {
									dialogGeneral.dismiss();
									dialogGeneral = null;
								}
								Tools.closeAlert();
							}
						});
						dialogGeneral.show();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				// A failure here keeps the screen open; CloseAddTask only clears the guards and
				// the loader.
				Tools.ErrorGenerar(DetalleVacante.this);
				CloseAddTask();
			}
		}

		@Override
		protected void onCancelled() {
			// A cancelled request only resets the guards and loader.
			CloseAddTask();
		}
	}

	/**
	 * Sends the user's application for this vacancy. It mirrors AddFavoritesTask but reads an
	 * enviarPostulacionVacante element and opens a confirmation screen on success.
	 */
	private class PostulationTask extends AsyncTask<Void, Void, String[]> {

		String html = "";
		int idVacante = 0;
		int idUsuario = 0;
		private Document doc = null;

		PostulationTask(int idVacante, int idUsuario) {
			this.idVacante = idVacante;
			this.idUsuario = idUsuario;

		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {

				// Both failure paths share CloseAllAddError with the favorites task.
				html = httpEndpoints.getEnviarPostulacionVacante(idVacante,idUsuario);
				if (html != null && !html.equals("")) {
					doc = Jsoup.parse(html);
				} else {
					CloseAllAddError();
				}

			} catch (Exception e) {
				e.printStackTrace();
				CloseAllAddError();
			}
			return null;
		}

		@Override
		protected void onPostExecute(final String[] success) {
			// Clearing the guard first lets the user try again after a rejected application.
			postulationTask = null;
			Tools.closeLoad();

			try {
				// doc stays null only when the request failed, which CloseAllAddError has reported.
				if (doc != null) {
					Elements elementRespuesta = doc.select("enviarPostulacionVacante");
					if (elementRespuesta.size() > 0) {
						String codigo = elementRespuesta.get(0).getElementsByTag("codigo").text();
						String estatus = elementRespuesta.get(0).getElementsByTag("estatus").text();

						// Success uses the same codigo and estatus rule as favorites. The
						// confirmation screen gets the refreshed bean under the same extra key,
						// and this activity is not finished here.
						if (codigo.trim().equals("OK") && estatus.equals("true")) {
							Intent intent = new Intent(DetalleVacante.this, DetalleVacantePostulacion.class);
							intent.putExtra("detalleVacante",detalleVacante);
							startActivity(intent);
							overridePendingTransition(R.anim.open_next, R.anim.close_main);
						} else {
							// A rejection shows the server's own message with the
							// detail_alert_postulatio_btn label.
							String mensaje = elementRespuesta.get(0).getElementsByTag("mensaje").text();
							if (dialogGeneral != null) {
								dialogGeneral.dismiss();
								dialogGeneral = null;
							}
							dialogGeneral = Tools.alertOne(DetalleVacante.this, mensaje, getString(R.string.detail_alert_postulatio_btn), 1);
							Button btn_uno = (Button) dialogGeneral.findViewById(R.id.btn_one);
							btn_uno.setOnClickListener(new OnClickListener() {
								public void onClick(View view) {
									if (dialogGeneral != null) {
										dialogGeneral.dismiss();
										dialogGeneral = null;
									}
									Tools.closeAlert();
								}
							});
							dialogGeneral.show();
						}
					} else {
						if (dialogGeneral != null) {
							dialogGeneral.dismiss();
							dialogGeneral = null;
						}
						// A reply without the expected element shows detail_alert_postulatio_error
						// and keeps this screen open.
						dialogGeneral = Tools.alertOne(DetalleVacante.this, getString(R.string.detail_alert_postulatio_error), getString(R.string.detail_alert_postulatio_btn), 1);
						Button btn_uno = (Button) dialogGeneral.findViewById(R.id.btn_one);
						btn_uno.setOnClickListener(new OnClickListener() {
							public void onClick(View view) {
								if (dialogGeneral != null) {
									dialogGeneral.dismiss();
									dialogGeneral = null;
								}
								Tools.closeAlert();
							}
						});
						dialogGeneral.show();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				Tools.ErrorGenerar(DetalleVacante.this);
				CloseAddTask();
			}
		}

		@Override
		protected void onCancelled() {
			CloseAddTask();
		}
	}

	/**
	 * Called from either request task's background thread when the request fails or returns
	 * nothing. It clears the guards before showing the general error and, unlike CloseAllError,
	 * does not leave the screen.
	 */
	public void CloseAllAddError(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					CloseAddTask();
					Tools.ErrorGenerar(DetalleVacante.this);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Clears both request guards at once, so a failure in either task also frees the other button.
	 * It then closes the loader and adds a connection error when offline, all on the UI thread.
	 */
	public void CloseAddTask() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				addFavoritesTask = null;
				postulationTask = null;
				Tools.closeLoad();
				if (!Tools.comprobarConexion(DetalleVacante.this)) {
					Tools.ErrorConexionInternet(DetalleVacante.this);
				}
			}
		});
	}


	@Override
	public void onPause(){
		super.onPause();
	}

	@Override
	public void onResume(){
		super.onResume();
		// "continueSearching" is a one-shot flag: when it is set as the screen resumes, it is
		// cleared with commit, which writes at once, before the screen is left, so it fires only
		// once.
		SharedPreferences preferencias = getSharedPreferences("dataPfsManpowerApp", Context.MODE_PRIVATE);
		if(preferencias.getBoolean("continueSearching", false)){
			SharedPreferences.Editor editor = preferencias.edit();
			editor.putBoolean("continueSearching", false);
			editor.commit();
			onBackPressed();
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			// The toolbar up arrow behaves like the back key, with the same transition.
			case android.R.id.home:
				onBackPressed();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		// The keyboard is hidden through detail_tittle before leaving. The transition is
		// overridden after super.onBackPressed so the closing animation replaces the default one.
		Tools.CerrarTeclado(detail_tittle,this);
		super.onBackPressed();
		overridePendingTransition(R.anim.open_main, R.anim.close_next);

	}
}
