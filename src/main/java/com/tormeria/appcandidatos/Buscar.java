/*
 * Job search screen with a free-text field, five filter spinners (area, salary, days, schedule,
 * location) and a button that opens ResultadoBusqueda with the chosen criteria. onCreate wires the
 * views, then getLoadData calls five loader methods on the application object. setData then reads
 * the five lists from the "dataPfsManpowerApp" shared preferences and builds one adapter per
 * non-empty list. If any list is still empty and the device is online, setData schedules itself
 * again through the shared handler. Each spinner listener keeps a combo*Selected field in step
 * with the spinner, and attemptSearch reads those fields plus the text to decide whether a search
 * may start.
 */
package com.tormeria.appcandidatos;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tormeria.bean.ComboAreaBean;
import com.tormeria.bean.ComboDiaBean;
import com.tormeria.bean.ComboHorarioBean;
import com.tormeria.bean.ComboSalarioBean;
import com.tormeria.bean.ComboUbicacionBean;
import com.tormeria.bean.ListaComboAreas;
import com.tormeria.bean.ListaComboDias;
import com.tormeria.bean.ListaComboHorarios;
import com.tormeria.bean.ListaComboSalario;
import com.tormeria.bean.ListaComboUbicaciones;
import com.tormeria.manpowerlib.EndPoints;
import com.tormeria.manpowerlib.ObjectSerializer;
import com.tormeria.manpowerlib.Tools;
import com.tormeria.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Buscar extends ActivityManpower {

	private EndPoints httpEndpoints;
	/**
	 * Created when the activity is constructed, so its delayed runnables run on the UI thread,
	 * where setData may touch adapters and spinners; both reload paths post through it and
	 * onDestroy clears it.
	 */
	private Handler handler = new Handler();
	private EditText search_job;
	private Spinner search_areas;
	private Spinner search_salary;
	private Spinner search_days;
	private Spinner search_schedule;
	private Spinner search_location;
	/**
	 * Element i of this list is shown at spinner position i + 2, because setData puts a blank
	 * prompt at position 0 and the "all" entry at position 1.
	 */
	private List<ComboAreaBean> areas = new ArrayList<ComboAreaBean>();
	private ArrayAdapter<String> adapterAreas;
	/**
	 * Three states: null means no filter chosen (prompt row), an empty ComboAreaBean means "all",
	 * and any other value is the matching element of areas.
	 */
	ComboAreaBean comboAreaSelected = null;
	/**
	 * Salary, days, schedule and location below follow the same list, adapter and selection
	 * pattern as areas.
	 */
	private List<ComboSalarioBean> salarios = new ArrayList<ComboSalarioBean>();
	private ArrayAdapter<String> adapterSalary;
	ComboSalarioBean comboSalarioSelected = null;
	private List<ComboDiaBean> dias = new ArrayList<ComboDiaBean>();
	private ArrayAdapter<String> adapterDays;
	ComboDiaBean comboDiaSelected = null;
	private List<ComboHorarioBean> horarios = new ArrayList<ComboHorarioBean>();
	private ArrayAdapter<String> adapterSchedule;
	ComboHorarioBean comboHorarioSelected = null;
	private List<ComboUbicacionBean> ubicaciones = new ArrayList<ComboUbicacionBean>();
	private ArrayAdapter<String> adapterLocation;
	ComboUbicacionBean comboUbicacionSelected = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.buscar);

		// Sets up the shared screen chrome with this title before any view lookups below.
		initView(getString(R.string.search_tt_bar));
		getRegister();

		// The screen-view hit is wrapped so that any failure in the tracker is only logged and
		// does not stop the screen from being built.
		try {
			Tracker mTracker = applicationManpower.getDefaultTracker();
			mTracker.setScreenName("Buscador");
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Built from the stored token, user, password, business line and URL, using the same
		// preference file name that setData reads the lists from.
		httpEndpoints = new EndPoints(this, Utils.getToken(this), Utils.getUser(this), Utils.getPassword(this), Utils.getBusinessLine(this), Utils.getUrl(this), "dataPfsManpowerApp");

		search_job = (EditText) findViewById(R.id.search_job);
		// Makes the field focusable when it is touched; returning false lets the EditText's own
		// touch handling still run, so the cursor and keyboard behave normally.
		search_job.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				v.setFocusable(true);
				v.setFocusableInTouchMode(true);

				return false;
			}
		});

		search_areas = (Spinner) findViewById(R.id.search_areas);
		search_areas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

				// Maps spinner position to selection state: for example, with three areas,
				// position 4 gives areas.get(2), position 1 gives an empty bean ("all") and
				// position 0 gives null.
				if (position > 1) {
					comboAreaSelected = areas.get(position - 2);
				} else if (position == 1) {
					comboAreaSelected = new ComboAreaBean();
				} else {
					comboAreaSelected = null;
				}

			}

			// Clears the filter when the spinner reports no selection.
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				comboAreaSelected = null;
			}

		});

		search_salary = (Spinner) findViewById(R.id.search_salary);
		search_salary.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

				if (position > 1) {
					comboSalarioSelected = salarios.get(position - 2);
				} else if (position == 1) {
					comboSalarioSelected = new ComboSalarioBean();
				} else {
					comboSalarioSelected = null;
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				comboSalarioSelected = null;
			}

		});

		search_days = (Spinner) findViewById(R.id.search_days);
		search_days.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

				if (position > 1) {
					comboDiaSelected = dias.get(position - 2);
				} else if (position == 1) {
					comboDiaSelected = new ComboDiaBean();
				} else {
					comboDiaSelected = null;
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				comboDiaSelected = null;
			}

		});

		search_schedule = (Spinner) findViewById(R.id.search_schedule);
		search_schedule.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

				if (position > 1) {
					comboHorarioSelected = horarios.get(position - 2);
				} else if (position == 1) {
					comboHorarioSelected = new ComboHorarioBean();
				} else {
					comboHorarioSelected = null;
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				comboHorarioSelected = null;
			}

		});

		search_location = (Spinner) findViewById(R.id.search_location);
		search_location.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

				if (position > 1) {
					comboUbicacionSelected = ubicaciones.get(position - 2);
				} else if (position == 1) {
					comboUbicacionSelected = new ComboUbicacionBean();
				} else {
					comboUbicacionSelected = null;
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				comboUbicacionSelected = null;
			}

		});

		// The button is the only path into attemptSearch.
		Button search_btn = (Button) findViewById(R.id.search_btn);
		search_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				attemptSearch();
			}
		});


		// Hides the keyboard so it is not left open while the screen is being built.
		Tools.CerrarTeclado(search_job, this);

		// Loaders are started first; setData then reads the lists that are already stored, and if
		// any is empty it starts its own delayed retry.
		getLoadData();
		setData();
	}

	/**
	 * Validates the input and opens the results screen, or shows a short message when there is
	 * nothing to search for.
	 */
	private void attemptSearch() {

		Tools.CerrarTeclado(search_job, this);

		// Clears any error left on the field from an earlier attempt.
		search_job.setError(null);

		String buscadorGeneral = search_job.getText().toString().trim();

		boolean cancel = false;

		// Cancels only when the text is empty and every selection is null; choosing "all" stores a
		// non-null empty bean, so "all" in one spinner is enough to search with no text.
		if (TextUtils.isEmpty(buscadorGeneral) && comboAreaSelected == null && comboSalarioSelected == null && comboDiaSelected == null && comboHorarioSelected == null && comboUbicacionSelected == null) {
			cancel = true;
		}

		if (cancel) {

			Tools.showDlgToastShort(this, getString(R.string.search_error));

		} else {

			// The search itself needs a connection; offline it only shows the connection error and
			// stays on this screen.
			if (Tools.comprobarConexion(this)) {

				Intent intent = new Intent(this, ResultadoBusqueda.class);
				intent.putExtra("buscadorGeneral", buscadorGeneral);

				// A filter left unset is sent as an empty bean, so every key has a non-null extra;
				// an unset filter and "all" therefore reach ResultadoBusqueda in the same form.
				intent.putExtra("areaInteres", (comboAreaSelected == null) ? new ComboAreaBean() : comboAreaSelected);
				intent.putExtra("salario", (comboSalarioSelected == null) ? new ComboSalarioBean() : comboSalarioSelected);
				intent.putExtra("diasLaborar", (comboDiaSelected == null) ? new ComboDiaBean() : comboDiaSelected);
				intent.putExtra("horario", (comboHorarioSelected == null) ? new ComboHorarioBean() : comboHorarioSelected);
				intent.putExtra("ubicacion", (comboUbicacionSelected == null) ? new ComboUbicacionBean() : comboUbicacionSelected);

				startActivity(intent);
				// Custom enter and exit animations for the move to the results screen.
				overridePendingTransition(R.anim.open_next, R.anim.close_main);

			} else {
				Tools.ErrorConexionInternet(this);
			}

		}

	}

	/**
	 * Starts the five loaders only when there is a connection; offline it does nothing and shows
	 * no message. It also registers this activity with the application object before the calls. An
	 * IOException from the loaders is only logged.
	 */
	public void getLoadData() {
		try {

			if (Tools.comprobarConexion(this)) {

				applicationManpower = (ApplicationManpower) getApplicationContext();
				applicationManpower.setActivity(this);

				applicationManpower.getObtenerAreaInteres();
				applicationManpower.getObtenerSalario();
				applicationManpower.getObtenerDiasLaborar();
				applicationManpower.getObtenerHorario();
				applicationManpower.getObtenerUbicacion();

			}

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Rebuilds the five spinners from the stored lists and sets allData to false for each list
	 * that comes back empty. It may be called again from the handler, so it must tolerate adapters
	 * that already exist.
	 */
	public void setData() {

		SharedPreferences preferencias = getSharedPreferences("dataPfsManpowerApp", Context.MODE_PRIVATE);

		try {


			// A missing key falls back to a serialized empty ListaComboAreas, so a list that was
			// never stored is handled as no data rather than failing.
			ListaComboAreas listaAreas = (ListaComboAreas) ObjectSerializer.deserialize(preferencias.getString("listaComboAreas", ObjectSerializer.serialize(new ListaComboAreas())));
			// Each list is replaced in turn; if a later deserialization throws, the lists already
			// read keep their new values and the rest keep their previous ones.
			areas = listaAreas.getListaAreas();


			ListaComboSalario listaSalario = (ListaComboSalario) ObjectSerializer.deserialize(preferencias.getString("listaComboSalarios", ObjectSerializer.serialize(new ListaComboSalario())));
			salarios = listaSalario.getListaSalarios();


			ListaComboDias listaDias = (ListaComboDias) ObjectSerializer.deserialize(preferencias.getString("listaComboDias", ObjectSerializer.serialize(new ListaComboDias())));
			dias = listaDias.getListaDias();


			ListaComboHorarios listaHorarios = (ListaComboHorarios) ObjectSerializer.deserialize(preferencias.getString("listaComboHorarios", ObjectSerializer.serialize(new ListaComboHorarios())));
			horarios = listaHorarios.getListaHorarios();


			ListaComboUbicaciones listaUbicaciones = (ListaComboUbicaciones) ObjectSerializer.deserialize(preferencias.getString("listaComboUbicaciones", ObjectSerializer.serialize(new ListaComboUbicaciones())));
			ubicaciones = listaUbicaciones.getListaUbicaciones();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		// Stays true only if all five lists have at least one entry; any empty list triggers the
		// retry below.
		boolean allData = true;

		if (areas.size() > 0) {
			// Draws position 0 (the blank prompt) in light gray and every other row in black, and
			// stretches the text view to the full row width.
			adapterAreas = new ArrayAdapter<String>(this, R.layout.item_spinner_areas) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View v = super.getView(position, convertView, parent);
					if (position == 0) {
						((TextView) v.findViewById(android.R.id.text1)).setTextColor(ContextCompat.getColor(Buscar.this, R.color.txt_gris_claro));
					} else {
						((TextView) v.findViewById(android.R.id.text1)).setTextColor(ContextCompat.getColor(Buscar.this, R.color.txt_negro));
					}
					((TextView) v.findViewById(android.R.id.text1)).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					return v;
				}

				public int getCount() {
					return super.getCount();
				}
			};

			// Drop-down rows use a separate layout from the closed spinner view.
			adapterAreas.setDropDownViewResource(R.layout.item_spinner_areas_qua);
			// The order of these two fixed rows sets the offset of two used by the selection
			// listener; three areas give five rows in total.
			adapterAreas.add("");
			adapterAreas.add(getString(R.string.search_todos));
			for (int i = 0; i < areas.size(); i++) {
				adapterAreas.add(areas.get(i).getDescripcionAreaInteres());
			}
			// Setting the new adapter replaces any adapter from an earlier pass, so the spinner
			// starts again from the new entries.
			search_areas.setAdapter(adapterAreas);

		} else {
			allData = false;
		}
		// Salary spinner, built like the area spinner; its rows come from getDescripcionSalario.
		if (salarios.size() > 0) {
			adapterSalary = new ArrayAdapter<String>(this, R.layout.item_spinner_salario) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View v = super.getView(position, convertView, parent);
					if (position == 0) {
						((TextView) v.findViewById(android.R.id.text1)).setTextColor(ContextCompat.getColor(Buscar.this, R.color.txt_gris_claro));
					} else {
						((TextView) v.findViewById(android.R.id.text1)).setTextColor(ContextCompat.getColor(Buscar.this, R.color.txt_negro));
					}
					((TextView) v.findViewById(android.R.id.text1)).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					return v;
				}

				public int getCount() {
					return super.getCount();
				}
			};
			adapterSalary.setDropDownViewResource(R.layout.item_spinner_salario_qua);

			adapterSalary.add("");
			adapterSalary.add(getString(R.string.search_todos));
			for (int i = 0; i < salarios.size(); i++) {
				adapterSalary.add(salarios.get(i).getDescripcionSalario());
			}
			search_salary.setAdapter(adapterSalary);

		} else {
			allData = false;
		}
		// Days spinner, built the same way from getDescripcionDiaLaboral.
		if (dias.size() > 0) {
			adapterDays = new ArrayAdapter<String>(this, R.layout.item_spinner_dias) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View v = super.getView(position, convertView, parent);
					if (position == 0) {
						((TextView) v.findViewById(android.R.id.text1)).setTextColor(ContextCompat.getColor(Buscar.this, R.color.txt_gris_claro));
					} else {
						((TextView) v.findViewById(android.R.id.text1)).setTextColor(ContextCompat.getColor(Buscar.this, R.color.txt_negro));
					}
					((TextView) v.findViewById(android.R.id.text1)).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					return v;
				}

				public int getCount() {
					return super.getCount();
				}
			};
			adapterDays.setDropDownViewResource(R.layout.item_spinner_dias_qua);

			adapterDays.add("");
			adapterDays.add(getString(R.string.search_todos));
			for (int i = 0; i < dias.size(); i++) {
				adapterDays.add(dias.get(i).getDescripcionDiaLaboral());
			}
			search_days.setAdapter(adapterDays);

		} else {
			allData = false;
		}
		// Schedule spinner, built the same way from getDescripcionHorario.
		if (horarios.size() > 0) {
			adapterSchedule = new ArrayAdapter<String>(this, R.layout.item_spinner_horario) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View v = super.getView(position, convertView, parent);
					if (position == 0) {
						((TextView) v.findViewById(android.R.id.text1)).setTextColor(ContextCompat.getColor(Buscar.this, R.color.txt_gris_claro));
					} else {
						((TextView) v.findViewById(android.R.id.text1)).setTextColor(ContextCompat.getColor(Buscar.this, R.color.txt_negro));
					}
					((TextView) v.findViewById(android.R.id.text1)).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					return v;
				}

				public int getCount() {
					return super.getCount();
				}
			};
			adapterSchedule.setDropDownViewResource(R.layout.item_spinner_horario_qua);

			adapterSchedule.add("");
			adapterSchedule.add(getString(R.string.search_todos));
			for (int i = 0; i < horarios.size(); i++) {
				adapterSchedule.add(horarios.get(i).getDescripcionHorario());
			}
			search_schedule.setAdapter(adapterSchedule);

		} else {
			allData = false;
		}
		// Location spinner, built the same way; its rows come from getDescripcionEstado.
		if (ubicaciones.size() > 0) {
			adapterLocation = new ArrayAdapter<String>(this, R.layout.item_spinner_ubicacion) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View v = super.getView(position, convertView, parent);
					if (position == 0) {
						((TextView) v.findViewById(android.R.id.text1)).setTextColor(ContextCompat.getColor(Buscar.this, R.color.txt_gris_claro));
					} else {
						((TextView) v.findViewById(android.R.id.text1)).setTextColor(ContextCompat.getColor(Buscar.this, R.color.txt_negro));
					}
					((TextView) v.findViewById(android.R.id.text1)).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					return v;
				}

				public int getCount() {
					return super.getCount();
				}
			};
			adapterLocation.setDropDownViewResource(R.layout.item_spinner_ubicacion_qua);

			adapterLocation.add("");
			adapterLocation.add(getString(R.string.search_todos));
			for (int i = 0; i < ubicaciones.size(); i++) {
				adapterLocation.add(ubicaciones.get(i).getDescripcionEstado());
			}
			search_location.setAdapter(adapterLocation);

		} else {
			allData = false;
		}

		// Retries while any list is empty: it starts a new load, waits 20 s behind the loading
		// dialog, then runs setData() again. This repeats until all lists have data, the device
		// is offline or the screen is destroyed. Adapters that were already filled are rebuilt on
		// each pass.
		if (!allData) {
			if (Tools.comprobarConexion(this)) {
				Tools.showLoad(this, 1);
				getLoadData();
				handler.postDelayed(new Runnable() {

					public void run() {
						Tools.closeLoad();
						setData();
					}
				}, 20000);
			} else {
				Tools.ErrorConexionInternet(this);
			}
		}

	}

	/**
	 * Resets every spinner to its two fixed rows and clears all lists and selections. It then
	 * starts a new load and rebuilds through setData after 25000 ms. Offline it changes nothing
	 * and shows the connection error.
	 */
	public void cargarContenido() {

		if (Tools.comprobarConexion(this)) {

			// An adapter exists only after setData has found data for its list, so each one is
			// checked before being reset.
			if (adapterAreas != null) {
				adapterAreas.clear();
				// The prompt row here is a single space, while setData uses an empty string; the
				// prompt stays at position 0 either way.
				adapterAreas.add(" ");
				adapterAreas.add(getString(R.string.search_todos));
			}
			if (adapterSalary != null) {
				adapterSalary.clear();
				adapterSalary.add(" ");
				adapterSalary.add(getString(R.string.search_todos));
			}
			if (adapterDays != null) {
				adapterDays.clear();
				adapterDays.add(" ");
				adapterDays.add(getString(R.string.search_todos));
			}
			if (adapterSchedule != null) {
				adapterSchedule.clear();
				adapterSchedule.add(" ");
				adapterSchedule.add(getString(R.string.search_todos));
			}

			if (adapterLocation != null) {
				adapterLocation.clear();
				adapterLocation.add(" ");
				adapterLocation.add(getString(R.string.search_todos));
			}

			// Lists and selections are cleared together, so no selection keeps pointing into a
			// list that has just been emptied.
			areas.clear();
			comboAreaSelected = null;
			salarios.clear();
			comboSalarioSelected = null;
			dias.clear();
			comboDiaSelected = null;
			horarios.clear();
			comboHorarioSelected = null;
			ubicaciones.clear();
			comboUbicacionSelected = null;

			Tools.showLoad(Buscar.this, 1);
			getLoadData();

			// If setData still finds an empty list after this longer wait, it goes on to its own
			// 20 s retry cycle.
			handler.postDelayed(new Runnable() {

				public void run() {
					Tools.closeLoad();
					setData();

				}
			}, 25000);

		} else {

			Tools.ErrorConexionInternet(Buscar.this);

		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A pending reload would otherwise go on retrying for a screen that is gone.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Closes the navigation drawer first if it is open; otherwise it hides the keyboard before
	 * normal back navigation, so the keyboard is not left showing on the previous screen.
	 */
	@Override
	public void onBackPressed() {

		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {

			Tools.CerrarTeclado(search_job, this);
			super.onBackPressed();
		}
	}

}
