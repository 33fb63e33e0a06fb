package com.tormeria.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.tormeria.appcandidatos.Home;
import com.tormeria.appcandidatos.Login;
import com.tormeria.appcandidatos.R;
import com.tormeria.appcandidatos.Registro;
import com.tormeria.appcandidatos.Splash;
import com.tormeria.appcandidatos.WebGeneral;
import com.tormeria.bean.ParametrosBean;
import com.tormeria.manpowerlib.Tools;

import java.util.Arrays;
import java.util.List;

public class Utils {

    //region links texthtml view


    /**
     * Crea un link de un texto en un html generado para un textview
     *
     * @param act      Activity en la cual se ejecuta
     * @param strBuild Contexto de un texto
     * @param span     Contenido a trabajar
     */
    public static void makeLinkClickable(final Activity act, SpannableStringBuilder strBuild, final URLSpan span) {
        // Positions and flags are read first so the new span can take exactly the place of the
        // URLSpan that is removed afterwards.
        int start = strBuild.getSpanStart(span);
        int end = strBuild.getSpanEnd(span);
        int flags = strBuild.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {

                String url = span.getURL();

                // The connection is checked at the moment of the click, not when the link is
                // built.
                if (Tools.comprobarConexion(act))
                    changeScreen(act, WebGeneral.class, Arrays.asList(new ParametrosBean("url", url)), 1);
                else
                    Tools.ErrorConexionInternet(act);

            }
        };

        strBuild.setSpan(clickable, start, end, flags);
        // Without this removal the original URLSpan would also react to the click and open the URL
        // a second time.
        strBuild.removeSpan(span);
    }

    /***
     * Carga las redes sociales
     * @param act : Activity
     * @param v : View
     */
    public static void showSocialNetwork(Activity act, View v) {
        // If the view id matches no case, url stays "" and iconAnimationSN shows the generic error
        // instead of opening anything.
        String url = "";
        if (Tools.comprobarConexion(act)) {
            switch (v.getId()) {
                case R.id.menu_sn_fb:
                    url = "https://www.facebook.com/ExampleCompany?ref=hl";
                    break;
                case R.id.menu_sn_tw:
                    url = "https://twitter.com/ExampleCompany";
                    break;
                case R.id.menu_sn_yt:
                    url = "http://www.youtube.com/user/ExampleCompany";
                    break;
                case R.id.menu_sn_mp:
                    url = "https://apps.company.example/LinksApps/index.html";
                    break;
                case R.id.menu_sn_in:
                    url = "http://www.linkedin.com/company/example-company?trk=tabs_biz_home";
                    break;
                case R.id.menu_sn_gl:
                    url = "https://plus.google.com/000000000000000000000";
                    break;
                case R.id.menu_sn_pr:
                    url = "https://www.pinterest.com/examplecompany/";
                    break;
                case R.id.menu_sn_ins:
                    url = "https://www.instagram.com/examplecompany/";
                    break;
                default:
                    break;
            }

            iconAnimationSN(act, WebGeneral.class, v, url, true);

        } else {
            Tools.ErrorConexionInternet(act);
        }
    }

    /**
     * Metodo para cerrar la sesion del usuario
     *
     * @param act Activity en la cual se ejecuta
     */
    public static void closeSesion(final Activity act) {
        // The short sleep on a separate thread defers the teardown, which still runs on the UI
        // thread through runOnUiThread.
        final Thread timer = new Thread() {
            public void run() {
                try {
                    sleep(10);
                    act.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Local data and preferences are cleared before Splash starts, so the
                            // next screen sees a logged-out state.
                            Tools.deleteLocalFile(act);
                            SharedPreferences settings = act.getSharedPreferences("dataPfsManpowerApp", Context.MODE_PRIVATE);
                            // commit writes synchronously, so the clear is finished before finish
                            // is called.
                            settings.edit().clear().commit();
                            Intent i = new Intent(act, Splash.class);
                            act.startActivity(i);
                            act.overridePendingTransition(com.tormeria.manpowerlib.R.anim.fadein,
                                    com.tormeria.manpowerlib.R.anim.fadeout);
                            act.finish();

                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };

        timer.start();
    }

    /**
     * Metodo para cambiar una actividad
     *
     * @param act          Activity en la cual se ejecuta
     * @param initClass    Contenido de la nueva actividad al que direcciona el boton.
     * @param parametros   Parametros Extras de la actividad
     * @param time         Retardo en milisegundos antes de abrir la actividad
     */
    public static void changeScreen(final Activity act, final Class<?> initClass, final List<ParametrosBean> parametros, int time) {
        Tools.cerrarTeclado(act);
        // The Handler is tied to the calling thread's looper, so this method must be called from a
        // thread that has one, normally the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intentActividad = new Intent();
                intentActividad.setClass(act, initClass);

                // Home is started with CLEAR_TOP, which removes the activities stacked above an
                // existing Home.
                if (initClass == Home.class) intentActividad.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // A null list is allowed and means no extras. Each bean becomes one extra, and a
                // later name replaces an earlier one with the same name.
                if (parametros != null) {
                    for (int i = 0; i < parametros.size(); i++) {
                        intentActividad.putExtra(parametros.get(i).getName(), parametros.get(i).getParam());
                    }
                }

                act.startActivity(intentActividad);

                // The slide transition is applied only for these destinations; every other screen
                // uses the default animation.
                if (initClass == Registro.class || initClass == Login.class || initClass == WebGeneral.class)
                    act.overridePendingTransition(com.tormeria.manpowerlib.R.anim.open_next,
                            com.tormeria.manpowerlib.R.anim.close_main);

            }
        }, time);

    }

    /**
     * Genera un nuevo texto en un componente html
     *
     * @param activity Activity en la cual se ejecuta
     * @param text     TextView en el cual se cargar el html
     * @param html     Texto a cargar
     */
    public static void setTextViewHTML(Activity activity, TextView text, String html) {
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);

        // The spans are collected before the loop because makeLinkClickable replaces them in the
        // builder.
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);

        for (URLSpan span : urls) {
            makeLinkClickable(activity, strBuilder, span);
        }
        text.setText(strBuilder);
        // Without LinkMovementMethod the ClickableSpans show but do not react to touches.
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /***
     * Metodo para ejecutar una animacion a un icono
     * @param act : Activity en la cual se ejecuta
     * @param initClass : Clase a direccionar
     * @param icon : Vista que se animara
     * @param url : Link con el nombre identificador
     * @param animation : Si se hace o no la animacion
     */
    public static void iconAnimationSN(final Activity act, final Class<?> initClass, final View icon, final String url, boolean animation) {
        // An empty or blank url never navigates; it shows the generic error. A null url throws
        // NullPointerException.
        if (!url.trim().isEmpty()) {
            if (animation) {

                //Arreglo de animaciones
                Animator iconAnim = ObjectAnimator.ofPropertyValuesHolder(
                        icon,
                        PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.5f, 1f),
                        PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.5f, 1f)
                );

                iconAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Navigation waits until the animation ends, which holds the scale 1 to
                        // 1.5 to 1 pulse at the default duration.
                        changeScreen(act, initClass, Arrays.asList(new ParametrosBean("url", url)), 1);
                    }

                    // A cancelled animation still reaches onAnimationEnd, so it still navigates.
                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });

                iconAnim.start();

            } else {
                changeScreen(act, initClass, Arrays.asList(new ParametrosBean("url", url)), 1);
            }
        } else {
            Tools.ErrorGenerar(act);
        }
    }
    //endregion

    //region User Token
    /**
     * Obtiene el Token del usuario
     * @param activity Activity en la cual se ejecuta
     * @return El Token definido en los recursos
     */
    public static String getToken(Activity activity) {
        // These token values come from string resources, so they are fixed per build and are not
        // read from the signed-in user.
        return activity.getResources().getString(R.string.userToken_token);
    }

    /**
     * Obtiene el usuario para el Token del usuario
     * @param activity Activity en la cual se ejecuta
     * @return El usuario del Token definido en los recursos
     */
    public static String getUser(Activity activity) {
        return activity.getResources().getString(R.string.userToken_user);
    }

    /**
     * Obtiene el password del Token del usuario
     * @param activity Activity en la cual se ejecuta
     * @return El password del Token definido en los recursos
     */
    public static String getPassword(Activity activity)
    {
        return activity.getResources().getString(R.string.userToken_password);
    }

    /**
     * Obtiene la linea de negocio del Token del usuario
     * @param activity Activity en la cual se ejecuta
     * @return La linea de negocio del Token definida en los recursos
     */
    public static String getBusinessLine(Activity activity)
    {
        return activity.getResources().getString(R.string.userToken_business_line);
    }
    //endregion

    //region url's
    /**
     * Obtiene la URL de compartir
     * @param activity Activity en la cual se ejecuta
     * @return La url de compartir
     */
    public static String getUrlShare(Activity activity)
    {
        return activity.getResources().getString(R.string.base_url_share);
    }

    /**
     * Obtiene la URL base
     * @param activity Activity en la cual se ejecuta
     * @return La url base de la aplicacion
     */
    public static String getUrl(Activity activity) {
        return activity.getResources().getString(R.string.base_api_url);
    }
    //endregion
}
