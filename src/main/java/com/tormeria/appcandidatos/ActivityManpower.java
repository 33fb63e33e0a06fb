/*
 * Base activity for the app's screens. It builds the toolbar and side drawer, shows or hides
 * drawer entries by login state and country, sends drawer and home-button taps to other screens,
 * and runs the region-change dialog. initView binds the views and the shared ApplicationManpower
 * object; getRegister then fills the drawer header and menu from the stored registration flag and
 * the user data. The dialog reads the country list cached by the application. When that list is
 * empty, a CountryTask downloads it, saves it to preferences and reopens the dialog; picking a
 * country starts a StateTask that fills the state spinner. The chosen country and state are saved
 * as serialized strings in the same preferences file, after which the screen either reloads its
 * content or restarts at Home, with country id 38 changing colors, theme, menu entries and several
 * destinations throughout.
 */
package com.tormeria.appcandidatos;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tormeria.bean.EstadoBean;
import com.tormeria.bean.ListaPaisesBean;
import com.tormeria.bean.PaisBean;
import com.tormeria.bean.ParametrosBean;
import com.tormeria.bean.UsuarioBean;
import com.tormeria.manpowerlib.EndPoints;
import com.tormeria.manpowerlib.ObjectSerializer;
import com.tormeria.manpowerlib.Tools;
import com.tormeria.util.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses call initView with their title after a layout holding the toolbar, drawer_layout and
 * nav_view ids is set, and only then getRegister, because getRegister does nothing while
 * navigationView is still null. The annotation silences warnings from deprecated calls such as
 * setDrawerListener and getResources().getDrawable/getColor.
 */
@SuppressWarnings("deprecation")
public class ActivityManpower extends AppCompatActivity
      implements NavigationView.OnNavigationItemSelectedListener {

   public boolean doubleBackToExit = false;
   
   //MENU LATERAL
   public DrawerLayout drawer = null;
   public NavigationView navigationView = null;
   public TextView toolbarTitle = null;
   public ImageButton rightToggle = null;
   
   //MODAL LISTA DE PAISES
   public Dialog changeRegionView = null;
   /**
    * Country spinner of the current dialog; it is rebound each time ChangeRegionView builds a new
    * dialog.
    */
   private Spinner change_region_country;
   /**
    * State spinner, bound only when the dialog opens in change-region mode; setState writes into
    * it, so states can be shown only after that mode has built the dialog.
    */
   private Spinner change_region_state;
   /**
    * Country list last read from the application object in ChangeRegionView.
    */
   ListaPaisesBean ListaRegiones;
   ApplicationManpower applicationManpower = null;
   /**
    * Country picked in the dialog but not yet saved; the country listener sets it, and the back
    * key, cancel, the cancel button and a successful save reset it to null.
    */
   public PaisBean paisSelectedBean = null;
   /**
    * State picked in the dialog; reset together with paisSelectedBean and also cleared whenever a
    * different country is picked.
    */
   public EstadoBean estadoSelectedBean = null;
   /**
    * Adapter of the state spinner, replaced on every setState call.
    */
   ArrayAdapter<String> adapterState = null;
   /**
    * States of the picked country, sorted by name; index i here is position i in the state
    * spinner, which the state listener relies on when it maps a position back to a bean.
    */
   List<EstadoBean> listEstados = new ArrayList<>();
   /**
    * Non-null while a country download runs; ChangeRegionView starts no second download until
    * onPostExecute or CloseCountryTask clears it.
    */
   private CountryTask countryTask = null;
   /**
    * Most recent state download; onCancelled compares itself against this field so that a replaced
    * task does not tear down its successor.
    */
   private StateTask stateTask = null;
   
   //DATOS USUARIO
   CircleImageView menu_image_user = null;
   /**
    * True once a stored profile bitmap has been put into the drawer header, so later drawer
    * openings skip reading the file again.
    */
   boolean setProfile = false;
   TextView menu_name_user = null;
   
   //TOOLBAR
   Toolbar toolbar = null;
   ImageView toolbarLogo  = null;

   /**
    * Sets up the toolbar with the given title, the drawer toggle and the navigation listener;
    * getRegister and cambioColorToolBar both depend on the fields bound here.
    */
   public void initView(String name) {
      // The shared application object is bound and given this activity before the toolbar is
      // built, because cambioColorToolBar reads its country config.
      applicationManpower = (ApplicationManpower) getApplicationContext();
      applicationManpower.setActivity(this);
      applicationManpower.getCountryOrigin();
      
      toolbar = (Toolbar) findViewById(R.id.toolbar);
      toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
      toolbarLogo = (ImageView) toolbar.findViewById(R.id.toolbar_logo);
      this.setSupportActionBar(toolbar);
      toolbarTitle.setText(name);
      toolbarTitle.setCompoundDrawablePadding(10);
      // The toolbar is the support action bar; its built-in title is switched off so that only the
      // custom toolbar_title view shows the name.
      this.getSupportActionBar().setDisplayShowTitleEnabled(false);
      // Must follow the lookups of toolbar, toolbarTitle and toolbarLogo, since the colors and the
      // Home title/logo swap are applied to those fields.
      cambioColorToolBar();

      //CONFIGURACION DEL MENU LATERAL
      drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
      // The toggle draws the drawer icon on the toolbar; the two string resources are its
      // accessibility descriptions for the open and closed states.
      ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
            this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

         /** Called when a drawer has settled in a completely closed state. */
         public void onDrawerClosed(View view) {
            super.onDrawerClosed(view);
         }

         /** Called when a drawer has settled in a completely open state. */
         public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
            // menu_image_user exists only after getRegister has inflated the header for a
            // registered user. When no stored bitmap is found, the avatar is shown and setProfile
            // stays false, so the file is checked again on the next opening.
            if(menu_image_user != null) {
               if(!setProfile) {
                  Bitmap imageProfile = Tools.getLocalFile(ActivityManpower.this);
                  if (imageProfile != null) {
                     setProfile = true;
                     menu_image_user.setImageBitmap(imageProfile);
                  }else{
                     menu_image_user.setImageDrawable(ContextCompat.getDrawable(ActivityManpower.this, R.drawable.avatar));
                  }
               }
            }
            // Hides the soft keyboard each time the drawer finishes opening.
            Tools.CerrarTeclado(toolbarTitle, ActivityManpower.this);
         }
      };
      drawer.setDrawerListener(toggle);
      // syncState makes the toolbar icon match the drawer's current open or closed state.
      toggle.syncState();

      navigationView = (NavigationView) findViewById(R.id.nav_view);
      navigationView.setNavigationItemSelectedListener(this);

      //SETEAMOS COMO NO VISIBLE EL INICIO SOLO SI ESTAMOS EN HOME
      if(this.getClass() == Home.class) {
         // Exact class comparison, so a subclass of Home would keep the start entry visible.
         if (navigationView != null) {
            navigationView.getMenu().findItem(R.id.nav_start).setVisible(false);
         }
      }
   }
   
   /**
    * Applies the per-country look: country id 38 gets a grey toolbar, blue title text and the
    * AppThemeMX theme, and any other id gets a blue toolbar, white title text and AppTheme.
    */
   public void cambioColorToolBar(){
      try{
         if(toolbar != null) {
            if (applicationManpower.getCountryConfig().getIdPais() == 38) {
               toolbar.setBackgroundResource(R.color.gris);
               
               if(toolbarTitle != null)
                  toolbarTitle.setTextColor( getResources().getColor(R.color.txt_azul) );
            } else {
               toolbar.setBackgroundResource(R.color.azul);

               if(toolbarTitle != null)
                  toolbarTitle.setTextColor( getResources().getColor(R.color.txt_blanco) );
            }
         }
         
         // Only Home swaps between the text title and the logo; for country 38 the logo shows and
         // the title is hidden, otherwise the reverse.
         if(this.getClass() == Home.class){
            if(applicationManpower.getCountryConfig().getIdPais() != 38) {
               toolbarTitle.setVisibility(View.VISIBLE);
               toolbarLogo.setVisibility(View.GONE);
            }else{
               toolbarTitle.setVisibility(View.GONE);
               toolbarLogo.setVisibility(View.VISIBLE);
            }
         }
         
         if(applicationManpower.getCountryConfig().getIdPais() == 38) {
            setTheme(R.style.AppThemeMX);
         }else{
            setTheme(R.style.AppTheme);
         }
      }catch (Exception e){
         // Any exception stops the remaining steps and is only printed, so a failure can leave the
         // colors applied but the theme unchanged.
         e.printStackTrace();
      }
   }
   
   /**
    * Puts the custom_top_bar layout into the action bar, aligned right and as tall as the bar, and
    * wires its button to the drawer.
    */
   public void getToolbarNavigationButton(Toolbar toolbar, String name){
      ActionBar actionBar = getSupportActionBar();
      actionBar.setHomeButtonEnabled(true);
      actionBar.setDisplayShowCustomEnabled(true);
      ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT);
      layoutParams.gravity = Gravity.RIGHT;
      actionBar.setCustomView(getLayoutInflater().inflate(R.layout.custom_top_bar, null), layoutParams);

      // Rebinds the shared toolbarTitle field to the custom bar's text view, so later getRegister
      // calls write the name and icon into this view instead of toolbar_title.
      toolbarTitle = (TextView) toolbar.findViewById(R.id.actionbar_textview);
      toolbarTitle.setText(name);

      // The right-hand button toggles the left drawer: it closes it when open and opens it
      // otherwise.
      rightToggle = (ImageButton) toolbar.findViewById(R.id.rightToggle);
      rightToggle.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            if (drawer.isDrawerOpen(Gravity.LEFT)) {
               drawer.closeDrawer(Gravity.LEFT);
            } else {
               drawer.openDrawer(Gravity.LEFT);
            }
         }
      });

      actionBar.setDisplayShowTitleEnabled(false);
   }

   /**
    * Fills the drawer according to the registerApp flag: a registered user gets the header with
    * name and photo, and an unregistered one gets login and register entries. Nothing happens
    * before initView has set navigationView.
    */
   public void getRegister(){
      int activity_vertical_margin = (int)getResources().getDimension(R.dimen.activity_vertical_margin);
      int activity_horizontal_margin = (int)getResources().getDimension(R.dimen.activity_horizontal_margin);
      if(navigationView != null) {
         // Reads the same private preferences file that the region dialog writes its country and
         // state into.
         SharedPreferences preferencias = ActivityManpower.this.getSharedPreferences("dataPfsManpowerApp", Context.MODE_PRIVATE);
         boolean isRegisterData = preferencias.getBoolean("registerApp", false);

         if(isRegisterData) {
            // The header view is inflated only on this path, which is what makes menu_image_user
            // non-null for the drawer-open handler.
            View headerLayout = navigationView.inflateHeaderView(R.layout.nav_header_home);
            menu_image_user = (CircleImageView) headerLayout.findViewById(R.id.menu_image_user);
            menu_name_user = (TextView) headerLayout.findViewById(R.id.menu_name_user);
            
            UsuarioBean usuarioBean = applicationManpower.getDataUsuario();
            // The full name is the first name and both surnames joined by single spaces; for
            // example N, P and M give "N P M".
            menu_name_user.setText(usuarioBean.getNombre() + " " + usuarioBean.getApellidoPaterno() + " " + usuarioBean.getApellidoMaterno());
            
            Bitmap imageProfile = Tools.getLocalFile(ActivityManpower.this);
            if (imageProfile != null) {
               menu_image_user.setImageBitmap(imageProfile);
            }else{
               menu_image_user.setImageDrawable(ContextCompat.getDrawable(ActivityManpower.this, R.drawable.avatar));
            }

            //ASIGNAMOS POR PAIS
            if(applicationManpower.getCountryConfig().getIdPais() != 38) {
               navigationView.getMenu().findItem(R.id.nav_favorites).setVisible(true);
               navigationView.getMenu().findItem(R.id.nav_postulate).setVisible(true);
            }else{
               navigationView.getMenu().findItem(R.id.nav_favorites).setVisible(false);
               navigationView.getMenu().findItem(R.id.nav_postulate).setVisible(false);
            }
            navigationView.getMenu().findItem(R.id.nav_close).setVisible(true);
            navigationView.getMenu().findItem(R.id.nav_login).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_register).setVisible(false);
            
            // Applies the activity margin dimensions as padding around the menu for the registered
            // layout.
            navigationView.setPadding(activity_vertical_margin, activity_horizontal_margin,
                  activity_vertical_margin, activity_horizontal_margin);
            
            // On Home, the toolbar title becomes the user's first name with a person icon on its
            // left.
            if(this.getClass() == Home.class && toolbarTitle != null) {
               toolbarTitle.setText(usuarioBean.getNombre());
               toolbarTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_persona, 0, 0, 0);
            }
         }else {
            // For a guest, favorites shows unless the country id is 38; applications and logout
            // are hidden, and login and register are shown.
            if(applicationManpower.getCountryConfig().getIdPais() != 38) {
               navigationView.getMenu().findItem(R.id.nav_favorites).setVisible(true);
            }else{
               navigationView.getMenu().findItem(R.id.nav_favorites).setVisible(false);
            }
            
            navigationView.getMenu().findItem(R.id.nav_postulate).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_close).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_login).setVisible(true);
            navigationView.getMenu().findItem(R.id.nav_register).setVisible(true);
            
            // Without a header, the top padding comes from nav_header_height_padding instead of
            // the margin dimension.
            int nav_header_height = (int)getResources().getDimension(R.dimen.nav_header_height_padding);
            navigationView.setPadding(activity_vertical_margin, nav_header_height,
                  activity_vertical_margin, activity_horizontal_margin);
            
            // On Home, a guest's title text and icon are both cleared.
            if(this.getClass() == Home.class && toolbarTitle != null) {
               toolbarTitle.setText("");
               toolbarTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
         }

         // Picks a toolbar icon by the exact class of the current screen; any class not listed
         // gets no icon, and the title keeps whatever icon it already had.
         Drawable drawable = null;
         if(this.getClass() == Tips.class){
            drawable = getResources().getDrawable(R.drawable.ico_tips_w);
         }else if(this.getClass() == Avisos.class){
            drawable = getResources().getDrawable(R.drawable.ico_avisos_w);
         }else if(this.getClass() == Oficinas.class){
            drawable = getResources().getDrawable(R.drawable.ico_ubicacion_w);
         }else if(this.getClass() == Buscar.class){
            drawable = getResources().getDrawable(R.drawable.ico_buscar_w);
         }else if(this.getClass() == Favoritos.class){
            drawable = getResources().getDrawable(R.drawable.ico_favoritos_w);
         }else if(this.getClass() == Postulaciones.class){
            drawable = getResources().getDrawable(R.drawable.ico_postulaciones);
         }

         if(toolbarTitle != null && drawable != null) {
            try {
               // The icon is wrapped before tinting. MULTIPLY multiplies each color channel, so
               // white parts of the icon take the tint color: blue for country 38 and white
               // otherwise, matching the title text colors from cambioColorToolBar.
               drawable = DrawableCompat.wrap(drawable);

               if (applicationManpower.getCountryConfig().getIdPais() == 38) {
                  drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(this, R.color.azul), PorterDuff.Mode.MULTIPLY));
               } else {
                  drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(this, R.color.blanco), PorterDuff.Mode.MULTIPLY));
               }
               toolbarTitle.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }
   }

   /**************************************************************************************************************************************************
    *                                                                      HOME
    **************************************************************************************************************************************************/
   public void onClickMenuHome(View view) {
      // Each home button opens its fixed address in WebGeneral when a connection exists; otherwise
      // only the connection error is shown.
      if(Tools.comprobarConexion(ActivityManpower.this)) {
         String url = "";
         switch (view.getId()) {
            case R.id.home_btn_find:
               url = "http://jobs.example";
               break;
            case R.id.btn_home_mypath:
               url = "https://www.careers.example/wps/portal/mypath/portal-mx";
               break;
            case R.id.btn_home_discover:
               url = "https://www.careers.example/wps/portal/mypath/portal-mx/evalua";
               break;
            case R.id.btn_home_known:
               url = "http://quiz.example/mx/quiz?utm_source=app-empleo&utm_medium=banner&utm_content=talentos";
               break;
         }
         // The address goes to WebGeneral as the "url" parameter with code 1; a view with any id
         // not listed above passes an empty url.
         Utils.changeScreen(ActivityManpower.this, WebGeneral.class, Arrays.asList(new ParametrosBean("url", url)), 1);
      }else{
         Tools.ErrorConexionInternet(ActivityManpower.this);
      }
   }

   public void onClickSocialNetwork(View v) {
      // Taps are ignored while the drawer is open, so only a visible button reaches the
      // social-network handler.
      if (!drawer.isDrawerOpen(GravityCompat.START)) {
         Utils.showSocialNetwork(ActivityManpower.this, v);
      }
   }
   
   /**
    * Routes a drawer entry to its screen. When the user is already on that screen, the drawers
    * just close instead of opening a second copy. Screen changes pass code 230 to
    * Utils.changeScreen.
    */
   @Override
   public boolean onNavigationItemSelected(MenuItem item) {
      int id = item.getItemId();

      if (id == R.id.nav_start) {
         Utils.changeScreen(ActivityManpower.this, Home.class, null, 230);
      } else if (id == R.id.nav_search) {
         if(this.getClass() != Buscar.class) {
            // Country 38 searches through a web page in WebGeneral instead of the native Buscar
            // screen; login and register below follow the same split.
            if(applicationManpower.getCountryConfig().getIdPais() != 38) {
               Utils.changeScreen(ActivityManpower.this, Buscar.class, null, 230);
            } else {
               Utils.changeScreen(ActivityManpower.this, WebGeneral.class, Arrays.asList(new ParametrosBean("url", "http://jobs.example/Buscar_Empleo/Busqueda_Avanzada")), 230);
            }
         } else {
            drawer.closeDrawers();
         }
      } else if (id == R.id.nav_postulate) {
         if(this.getClass() != Postulaciones.class) {
            Utils.changeScreen(ActivityManpower.this, Postulaciones.class, null, 230);
         } else {
            drawer.closeDrawers();
         }
      } else if (id == R.id.nav_favorites) {
         if(this.getClass() != Favoritos.class) {
            Utils.changeScreen(ActivityManpower.this, Favoritos.class, null, 230);
         } else {
            drawer.closeDrawers();
         }
      } else if (id == R.id.nav_region) {
         // The drawer opens the dialog in change-region mode with its default title.
         ChangeRegionView(true, null);
      } else if (id == R.id.nav_tips) {
         if(this.getClass() != Tips.class) {
            Utils.changeScreen(ActivityManpower.this, Tips.class, null, 230);
         } else {
            drawer.closeDrawers();
         }
      } else if (id == R.id.nav_notifications) {
         if(this.getClass() != Avisos.class) {
            Utils.changeScreen(ActivityManpower.this, Avisos.class, null, 230);
         } else {
            drawer.closeDrawers();
         }
      } else if (id == R.id.nav_location) {
         if(this.getClass() != Oficinas.class) {
            Utils.changeScreen(ActivityManpower.this, Oficinas.class, null, 230);
         } else {
            drawer.closeDrawers();
         }
      } else if (id == R.id.nav_close) {
         // The keyboard is hidden before Utils.closeSesion runs.
         Tools.CerrarTeclado(toolbarTitle, ActivityManpower.this);
         Utils.closeSesion(ActivityManpower.this);
      } else if (id == R.id.nav_login) {
         if(applicationManpower.getCountryConfig().getIdPais() != 38) {
            Utils.changeScreen(ActivityManpower.this, Login.class, null, 230);
         } else {
            Utils.changeScreen(ActivityManpower.this, WebGeneral.class, Arrays.asList(new ParametrosBean("url", "https://jobs.example/Cuenta/Iniciar_Sesion")), 230);
         }
      } else if (id == R.id.nav_register) {
         if(applicationManpower.getCountryConfig().getIdPais() != 38) {
            Utils.changeScreen(ActivityManpower.this, Registro.class, null, 230);
         } else {
            Utils.changeScreen(ActivityManpower.this, WebGeneral.class, Arrays.asList(new ParametrosBean("url", "https://jobs.example/Cuenta/Nueva")), 230);
         }
      }

      // The drawer is looked up again into a local variable that shadows the field; only the start
      // drawer is closed, and returning true marks the item as selected.
      DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
      drawer.closeDrawer(GravityCompat.START);
      return true;
   }

   /**************************************************************************************************************************************************
    *                                                                   SETEAR REGION
    **************************************************************************************************************************************************/
   public void ChangeRegionView(boolean isChangeRegion, String Title) {
      // Opens the region dialog. With isChangeRegion true it offers country and state, a cancel
      // button, and saves both to preferences; with false it offers only a country for the current
      // screen to use. A non-null Title replaces the dialog's heading.
      try{

         // Any dialog already open is dismissed first, so at most one region dialog exists and the
         // spinner fields refer to the new one.
         if (changeRegionView != null) {
            changeRegionView.dismiss();
            changeRegionView = null;
         }

         ListaRegiones = applicationManpower.getListaRegionesBean();

         final List<PaisBean> listaRegiones = ListaRegiones.getListaRegiones();
         // With a cached country list the dialog is built right away; with an empty one the list
         // is downloaded first, and CountryTask calls back into this method.
         if (listaRegiones.size() > 0) {
            changeRegionView = new Dialog(ActivityManpower.this);
            changeRegionView.getWindow().getAttributes().windowAnimations = R.style.dialog_fade;
            changeRegionView.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // requestWindowFeature has to run before setContentView, or the platform refuses it.
            changeRegionView.requestWindowFeature(Window.FEATURE_NO_TITLE);
            changeRegionView.setContentView(R.layout.cambiar_region);


            TextView change_region_tt = (TextView) changeRegionView.findViewById(R.id.change_region_tt);
            if (Title != null) {
               change_region_tt.setText(Title);
            }

            change_region_country = (Spinner) changeRegionView.findViewById(R.id.change_region_country);

            // The adapter's last entry is a prompt: getCount reports one entry fewer so the prompt
            // never appears in the dropdown, and the view built for position getCount() shows it
            // as grey hint text.
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item) {
               @Override public View getView(int position, View convertView, ViewGroup parent) {
                  View v = super.getView(position, convertView, parent);
                  if (position == getCount()) {
                     ((TextView)v.findViewById(android.R.id.text1)).setText("");
                     ((TextView)v.findViewById(android.R.id.text1)).setHint(getItem(getCount()));
                  }
                  ((TextView)v.findViewById(android.R.id.text1)).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                  return v;
               }
               @Override public int getCount() {
                  return super.getCount()-1;
               }
            };

            // Preselects the saved country. With countries A, B and C and a saved id equal to B's,
            // position becomes 1; with no match it becomes 3, the hidden prompt entry. If ids
            // repeat, the last match wins.
            PaisBean countryConfig = applicationManpower.getCountryConfig();
            int position = -1;

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            for(int i = 0; i < listaRegiones.size(); i++){
               if(countryConfig.getIdPais() == listaRegiones.get(i).getIdPais()){
                  position = i;
               }
               adapter.add(listaRegiones.get(i).getNombrePais());
            }
            // The prompt string goes in last, after every country, so country positions equal
            // indexes in listaRegiones.
            adapter.add(getString(R.string.change_region_country));

            if(position < 0){
               position = adapter.getCount();
            }

            change_region_country.setAdapter(adapter);
            change_region_country.setSelection(position);

            change_region_country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
               @Override
               public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                  // The prompt position equals listaRegiones.size(), so picking it changes
                  // nothing.
                  if (position < listaRegiones.size()) {
                     paisSelectedBean = listaRegiones.get(position);
                     estadoSelectedBean = null;
                     // In change-region mode every country pick reloads the states, clearing the
                     // earlier state choice and list first.
                     if (isChangeRegion) {
                        if (Tools.comprobarConexion(ActivityManpower.this)) {
                           // A request still in flight for the previous country is cancelled,
                           // so its states never fill the list of this one.
                           if (stateTask != null) {
                              stateTask.cancel(false);
                           }
                           Tools.showLoad(ActivityManpower.this, 1);
                           listEstados.clear();
                           stateTask = new StateTask(ActivityManpower.this, paisSelectedBean.getClaveManpower());
                           stateTask.execute((Void) null);
                        } else {
                           Tools.ErrorConexionInternet(ActivityManpower.this);
                        }
                     }
                  }
               }

               @Override
               public void onNothingSelected(AdapterView<?> parentView) {
                  paisSelectedBean = null;
               }
            });

            // Change-region mode also records an analytics screen view and shows the state row.
            if (isChangeRegion) {
               // Rebinds the application object and hands it this activity before the analytics
               // hit is sent.
               applicationManpower = (ApplicationManpower) getApplicationContext();
               applicationManpower.setActivity(this);
               try {
                  Tracker mTracker = applicationManpower.getDefaultTracker();
                  mTracker.setScreenName("Cambiar~Region");
                  mTracker.send(new HitBuilders.ScreenViewBuilder().build());
               } catch (Exception e) {
                  e.printStackTrace();
               }

               LinearLayout ll_change_region_state = ((LinearLayout) changeRegionView.findViewById(R.id.ll_change_region_state));
               ll_change_region_state.setVisibility(View.VISIBLE);

               change_region_state = (Spinner) changeRegionView.findViewById(R.id.change_region_state);
               change_region_state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                  @Override
                  public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                     // The prompt position in the state spinner equals listEstados.size() and is
                     // skipped, so estadoSelectedBean keeps its previous value.
                     if (position < listEstados.size()) {
                        estadoSelectedBean = listEstados.get(position);
                     }
                  }

                  @Override
                  public void onNothingSelected(AdapterView<?> parentView) {
                     paisSelectedBean = null;
                  }
               });
            } else {
               LinearLayout ll_change_region_state = ((LinearLayout) changeRegionView.findViewById(R.id.ll_change_region_state));
               ll_change_region_state.setVisibility(View.GONE);
            }


            // The back key closes the dialog and drops both pending selections; returning true
            // keeps the key from also closing the activity.
            changeRegionView.setOnKeyListener(new Dialog.OnKeyListener() {
               @Override
               public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                  if (keyCode == KeyEvent.KEYCODE_BACK) {
                     if (changeRegionView != null) {
                        changeRegionView.dismiss();
                        changeRegionView = null;
                     }
                     paisSelectedBean = null;
                     estadoSelectedBean = null;
                     return true;
                  }
                  return false;
               }
            });

            // Cancelling the dialog, for example by touching outside it, resets the same state as
            // the back key.
            changeRegionView.setOnCancelListener(new Dialog.OnCancelListener() {
               @Override
               public void onCancel(DialogInterface dialog) {
                  if (changeRegionView != null) {
                     changeRegionView.dismiss();
                     changeRegionView = null;
                  }
                  paisSelectedBean = null;
                  estadoSelectedBean = null;
               }
            });

            LinearLayout ll_change_region_btn_cancelar = (LinearLayout) changeRegionView.findViewById(R.id.ll_change_region_btn_cancelar);
            Button change_region_btn_cancelar = (Button) changeRegionView.findViewById(R.id.change_region_btn_cancelar);
            change_region_btn_cancelar.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                  if (changeRegionView != null) {
                     changeRegionView.dismiss();
                     changeRegionView = null;
                  }
                  paisSelectedBean = null;
                  estadoSelectedBean = null;
               }
            });
            // The cancel button is shown only in change-region mode; in the other mode the dialog
            // closes by back, cancel or a valid confirm.
            if (isChangeRegion) {
               ll_change_region_btn_cancelar.setVisibility(View.VISIBLE);
            } else {
               ll_change_region_btn_cancelar.setVisibility(View.GONE);
            }

            Button change_region_btn = (Button) changeRegionView.findViewById(R.id.change_region_btn);
            // Confirm button. Change-region mode needs both a country and a state plus a
            // connection; the other mode needs only a country.
            change_region_btn.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                  if (isChangeRegion) {
                     if (paisSelectedBean != null && estadoSelectedBean != null) {
                        if (Tools.comprobarConexion(ActivityManpower.this)) {
                           // The previous country id is read before saving, so the routing below
                           // can compare the old and new countries.
                           int paisAnterior = applicationManpower.getCountryConfig().getIdPais();

                           try {
                              // commit writes synchronously, so the new country and state are
                              // stored before the restart or reload that follows.
                              SharedPreferences preferencias = getSharedPreferences("dataPfsManpowerApp", Context.MODE_PRIVATE);
                              SharedPreferences.Editor editor = preferencias.edit();
                              editor.putString("countryConfig", ObjectSerializer.serialize(paisSelectedBean));
                              editor.putString("stateConfig", ObjectSerializer.serialize(estadoSelectedBean));
                              editor.commit();

                              // The selections are cleared only when both beans serialized; after
                              // an IOException nothing new is saved, but the dialog still closes
                              // and routing continues.
                              paisSelectedBean = null;
                              estadoSelectedBean = null;
                           } catch (IOException e) {
                              e.printStackTrace();
                           }

                           if (changeRegionView != null) {
                              changeRegionView.dismiss();
                              changeRegionView = null;
                           }

                           // On Home, the region change restarts Home, and finishAffinity closes
                           // every activity in the task behind it.
                           if (ActivityManpower.this.getClass() == Home.class) {
                              Tools.cerrarTeclado(ActivityManpower.this);
                              Intent intentActividad = new Intent();
                              intentActividad.setClass(ActivityManpower.this, Home.class);
                              startActivity(intentActividad);
                              overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                              finishAffinity();
                           } else {
                              // Reloads the current screen in place only when neither the old nor
                              // the new country id is 38; for example 12 to 20 reloads, while 12
                              // to 38 or 38 to 12 restart at Home.
                              if (applicationManpower.getCountryConfig().getIdPais() != 38) {
                                 if (paisAnterior != 38) {
                                    // Each check compares the exact class, so only those six
                                    // screens reload; any other screen keeps its content.
                                    if (ActivityManpower.this.getClass() == Avisos.class) {
                                       ((Avisos) ActivityManpower.this).cargarContenido();
                                    }
                                    if (ActivityManpower.this.getClass() == Tips.class) {
                                       ((Tips) ActivityManpower.this).cargarContenido();
                                    }
                                    if (ActivityManpower.this.getClass() == Buscar.class) {
                                       ((Buscar) ActivityManpower.this).cargarContenido();
                                    }
                                    if (ActivityManpower.this.getClass() == Postulaciones.class) {
                                       ((Postulaciones) ActivityManpower.this).cargarContenido();
                                    }
                                    if (ActivityManpower.this.getClass() == Favoritos.class) {
                                       ((Favoritos) ActivityManpower.this).cargarContenido();
                                    }
                                    if (ActivityManpower.this.getClass() == Oficinas.class) {
                                       ((Oficinas) ActivityManpower.this).cargarContenido();
                                    }
                                 } else {
                                    Tools.cerrarTeclado(ActivityManpower.this);
                                    Intent intentActividad = new Intent();
                                    intentActividad.setClass(ActivityManpower.this, Home.class);
                                    startActivity(intentActividad);
                                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                                    finishAffinity();
                                 }
                              } else {
                                 Tools.cerrarTeclado(ActivityManpower.this);
                                 Intent intentActividad = new Intent();
                                 intentActividad.setClass(ActivityManpower.this, Home.class);
                                 startActivity(intentActividad);
                                 overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                                 finishAffinity();
                              }
                           }
                        } else {
                           Tools.ErrorConexionInternet(ActivityManpower.this);
                        }
                     } else {
                        Tools.showDlgToast(ActivityManpower.this, getString(R.string.change_region_error_country_state));
                     }
                  } else {
                     // Choosing-only mode saves nothing; on Oficinas the content reloads and the
                     // picked country is handed over before the selection is cleared.
                     if (paisSelectedBean == null) {
                        Tools.showDlgToast(ActivityManpower.this, getString(R.string.change_region_error_country));
                     } else {
                        if (ActivityManpower.this.getClass() == Oficinas.class) {
                           ((Oficinas) ActivityManpower.this).cargarContenido();
                           ((Oficinas) ActivityManpower.this).setPais(paisSelectedBean);
                        }

                        paisSelectedBean = null;
                        estadoSelectedBean = null;

                        if (changeRegionView != null) {
                           changeRegionView.dismiss();
                           changeRegionView = null;
                        }
                     }
                  }
               }
            });

            // The dialog is shown before getCatRegiones is called below.
            changeRegionView.show();

            try {
               if (applicationManpower != null) {
                  applicationManpower.setActivity(this);
                  // The application object gets this activity again and then getCatRegiones; an
                  // IOException from it is only printed after the dialog is already visible.
                  applicationManpower.getCatRegiones();
               }
            } catch (IOException e) {
               e.printStackTrace();
            }
         } else {
            if (Tools.comprobarConexion(ActivityManpower.this)) {
               // A download already in flight is not duplicated; the loader shows until
               // CountryTask finishes or CloseCountryTask hides it.
               if (countryTask == null) {
                  Tools.showLoad(ActivityManpower.this, 1);
                  countryTask = new CountryTask(ActivityManpower.this, Title, isChangeRegion);
                  countryTask.execute((Void) null);
               }
            } else {
               Tools.ErrorConexionInternet(ActivityManpower.this);
            }
         }
      }catch (Exception e){
         // Any other exception while building the dialog is only printed, and no dialog is shown.
         e.printStackTrace();
      }
   }

   /**
    * Fills the state spinner from listEstados using the same hidden-prompt adapter as the country
    * spinner, preselecting the stored state. It runs after StateTask has filled and sorted the
    * list.
    */
   public void setState(){
      adapterState = new ArrayAdapter<String>(ActivityManpower.this, android.R.layout.simple_spinner_dropdown_item) {
         @Override public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            if (position == getCount()) {
               ((TextView)v.findViewById(android.R.id.text1)).setText("");
               ((TextView)v.findViewById(android.R.id.text1)).setHint(getItem(getCount()));
            }

            ((TextView)v.findViewById(android.R.id.text1)).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return v;
         }
         @Override public int getCount() {
            return super.getCount()-1;
         }
      };

      EstadoBean stateConfig = applicationManpower.getStateConfig();
      int position = -1;

      for(int i = 0; i < listEstados.size(); i++){
         // States are matched by key, not by name; the last matching index wins.
         if(stateConfig.getClaveEntidadFed().equals(listEstados.get(i).getClaveEntidadFed())){
            position = i;
         }
         adapterState.add(listEstados.get(i).getDescEntidadFed());
      }
      adapterState.add(getString(R.string.change_region_state));

      // Example: with four states and no match, position becomes 4, the hidden prompt, which the
      // state listener ignores.
      if(position < 0){
         position = adapterState.getCount();
      }

      adapterState.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      change_region_state.setAdapter(adapterState);
      change_region_state.setSelection(position);
   }

   /**
    * Safe to call from a background thread: it posts a reset of the download state followed by the
    * generic error message to the UI thread.
    */
   public void CloseAllErrorRegiones(){
      runOnUiThread(new Runnable() {
         public void run() {
            try {
               CloseCountryTask();
               Tools.ErrorGenerar(ActivityManpower.this);
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      });
   }

   /**
    * Resets both download fields and the state list, and hides the loader. It posts to the UI
    * thread because callers include background work, and it adds the connection error when the
    * device is offline.
    */
   public void CloseCountryTask() {
      runOnUiThread(new Runnable() {
         public void run() {
            countryTask = null;
            stateTask = null;
            listEstados.clear();

            Tools.closeLoad();

            if(!Tools.comprobarConexion(ActivityManpower.this)) {
               Tools.ErrorConexionInternet(ActivityManpower.this);
            }
         }
      });
   }

   /**
    * Downloads the states for one country key and adds the active ones to listEstados. A failure
    * in the background reports through CloseAllErrorRegiones, and a bad reply in onPostExecute
    * shows the generic error.
    */
   private class StateTask extends AsyncTask<Void, Void, String[]> {
      Activity activity = null;
      JSONObject obj = null;
      /**
       * Country key (claveManpower) of the country whose states are requested.
       */
      String country = "";

      StateTask(Activity activity, String country) {
         this.activity = activity;
         this.country = country;
      }

      @Override
      protected String[] doInBackground(Void... params) {
         try {
            // The endpoint client is built from the stored token, user, password, business line
            // and url, plus the preferences file name.
            EndPoints ep = new EndPoints(activity, Utils.getToken(activity), Utils.getUser(activity), Utils.getPassword(activity), Utils.getBusinessLine(activity), Utils.getUrl(activity), "dataPfsManpowerApp");
            String response = ep.getCatLocalidades(country);

            // An empty or non-JSON response reports the error right away; obj stays null, and
            // onPostExecute adds nothing.
            if(response != null && !response.equals("")) {
               if (Tools.isJSONValid(response)) {
                  obj = new JSONObject(response);
               } else {
                  CloseAllErrorRegiones();
               }
            }else{
               CloseAllErrorRegiones();
            }
         } catch (JSONException e) {
            e.printStackTrace();
            CloseAllErrorRegiones();
         }

         // The result is not used; onPostExecute reads the parsed obj field instead, which
         // AsyncTask makes visible on the UI thread.
         return null;
      }

      @Override
      protected void onPostExecute(final String[] result) {
         // Clears its own field and hides the loader before parsing, so an error path below leaves
         // no loader behind.
         stateTask = null;
         Tools.closeLoad();

         try {
            if(obj != null) {
               // The reply must contain both "data" and "code", with code 200; any other shape
               // clears the list and shows the generic error.
               if (obj.has("data")) {
                  if (obj.has("code")) {
                     if (obj.getInt("code") == 200) {
                        JSONArray arrayData = obj.getJSONArray("data");

                        for (int i = 0; i < arrayData.length(); i++) {
                           JSONObject objData = arrayData.getJSONObject(i);
                           // Only entries whose "estatus" is 1 become states.
                           if (objData.getInt("estatus") == 1) {
                              EstadoBean estadoBean = new EstadoBean();
                              estadoBean.setClaveEntidadFed(objData.getString("claveEntidadFed"));
                              estadoBean.setDescEntidadFed(objData.getString("descEntidadFed"));
                              listEstados.add(estadoBean);
                           }
                        }

                        // Sorting by name, ignoring case, happens before setState, so the adapter
                        // order and listEstados stay index-aligned.
                        Collections.sort(listEstados, new Comparator<EstadoBean>() {
                           @Override
                           public int compare(EstadoBean s1, EstadoBean s2) {
                              return s1.getDescEntidadFed().compareToIgnoreCase(s2.getDescEntidadFed());
                           }
                        });

                        // An empty result after filtering counts as an error, so the state spinner
                        // is filled only when at least one state exists.
                        if(listEstados.size() > 0) {
                           setState();
                        } else {
                           listEstados.clear();
                           Tools.ErrorGenerar(activity);
                        }
                     } else {
                        listEstados.clear();
                        Tools.ErrorGenerar(activity);
                     }
                  } else {
                     listEstados.clear();
                     Tools.ErrorGenerar(activity);
                  }
               } else {
                  listEstados.clear();
                  Tools.ErrorGenerar(activity);
               }
            }
         } catch (JSONException e) {
            e.printStackTrace();
            listEstados.clear();
            Tools.ErrorGenerar(activity);
            // A parse error also runs CloseCountryTask, which clears countryTask too and adds the
            // connection error when offline.
            CloseCountryTask();
         }
      }

      @Override
      protected void onCancelled() {
         // A request replaced by a later country's leaves that one's loader and list alone.
         if (stateTask == this) {
            CloseCountryTask();
         }
      }
   }

   /**
    * Downloads the country catalog, keeps the active entries sorted by name, stores it under
    * "listaRegiones" and reopens the region dialog with the same title and mode.
    */
   private class CountryTask extends AsyncTask<Void, Void, String[]> {
      Activity activity = null;
      JSONObject obj = null;
      String title = null;
      boolean isChangeRegion;

      CountryTask(Activity activity, String Title, boolean isChangeRegion) {
         this.activity = activity;
         this.title = Title;
         this.isChangeRegion = isChangeRegion;
      }

      /**
       * Same request-and-validate steps as the state download, calling getCatRegiones instead.
       */
      @Override
      protected String[] doInBackground(Void... params) {
         try {
            EndPoints ep = new EndPoints(activity, Utils.getToken(activity), Utils.getUser(activity), Utils.getPassword(activity), Utils.getBusinessLine(activity), Utils.getUrl(activity), "dataPfsManpowerApp");
            String response = ep.getCatRegiones();

            if(response != null && !response.equals("")) {
               if (Tools.isJSONValid(response)) {
                  obj = new JSONObject(response);
               } else {
                  CloseAllErrorRegiones();
               }
            }else{
               CloseAllErrorRegiones();
            }
         } catch (JSONException e) {
            e.printStackTrace();
            CloseAllErrorRegiones();
         }

         return null;
      }

      @Override
      protected void onPostExecute(final String[] result) {
         // Clearing countryTask here is what allows the re-entered ChangeRegionView, or a later
         // call, to start another download.
         countryTask = null;
         Tools.closeLoad();

         try {
            if(obj != null) {
               if (obj.has("data")) {
                  if (obj.has("code")) {
                     if (obj.getInt("code") == 200) {
                        JSONArray arrayData = obj.getJSONArray("data");
                        ListaPaisesBean listaRegiones = new ListaPaisesBean();
                        List<PaisBean> listRegiones = new ArrayList<PaisBean>();

                        for (int i = 0; i < arrayData.length(); i++) {
                           JSONObject objData = arrayData.getJSONObject(i);
                           // Countries use the key "status", unlike the "estatus" key in the state
                           // reply; only entries with value 1 are kept.
                           if (objData.getInt("status") == 1) {
                              PaisBean paisBean = new PaisBean();
                              paisBean.setClaveManpower(objData.getString("claveManpower"));
                              paisBean.setNombrePais(objData.getString("nombrePais"));
                              paisBean.setIdPais(objData.getInt("idPais"));
                              paisBean.setLatitud(objData.getString("latitud"));
                              paisBean.setLongitud(objData.getString("longitud"));
                              listRegiones.add(paisBean);
                           }
                        }

                        // Sorted by name, ignoring case, before saving, so the dialog lists
                        // countries alphabetically and spinner positions equal indexes.
                        Collections.sort(listRegiones, new Comparator<PaisBean>() {
                           @Override
                           public int compare(PaisBean s1, PaisBean s2) {
                              return s1.getNombrePais().compareToIgnoreCase(s2.getNombrePais());
                           }
                        });

                        listaRegiones.setListaRegiones(listRegiones);

                        try {
                           // The list is saved and the dialog reopened only when at least one
                           // active country came back; otherwise the generic error shows and no
                           // dialog opens.
                           if (listRegiones.size() > 0) {
                              SharedPreferences preferencias = getSharedPreferences("dataPfsManpowerApp", Context.MODE_PRIVATE);
                              SharedPreferences.Editor editor = preferencias.edit();
                              editor.putString("listaRegiones", ObjectSerializer.serialize(listaRegiones));
                              editor.commit();
                              // Re-enters ChangeRegionView, which now expects getListaRegionesBean()
                              // to return the list just saved.
                              ChangeRegionView(isChangeRegion, title);
                           } else {
                              Tools.ErrorGenerar(activity);
                           }
                        } catch (IOException e) {
                           e.printStackTrace();
                           Tools.ErrorGenerar(activity);
                        }
                     } else {
                        Tools.ErrorGenerar(activity);
                     }
                  } else {
                     Tools.ErrorGenerar(activity);
                  }
               } else {
                  Tools.ErrorGenerar(activity);
               }
            }
         } catch (JSONException e) {
            e.printStackTrace();
            Tools.ErrorGenerar(activity);
            CloseCountryTask();
         }
      }

      @Override
      protected void onCancelled() {
         // Unlike the state download, a cancelled country download resets everything without
         // checking whether it is the current task.
         CloseCountryTask();
      }
   }
}
