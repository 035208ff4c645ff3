/*
 * Drives the app through Robolectric as a player would: it resolves the launcher activity from the
 * manifest, taps Play, and opens MainActivity with the intent that First started. It then moves
 * the paused main looper forward in fixed steps so the board's timers run. The helpers share the
 * fields first, juego and a, so jugar() or abrir() must run before any helper that reads a. Sound
 * players and the rewarded ad are read from private activity fields by reflection, and the best
 * score is read from the same shared preferences the activity uses.
 */
package com.meltabex.tooslow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowTypeface;

// Lo que hace el juego, por las clases de la app tal como ella las une.
@RunWith(RobolectricTestRunner.class)
public class JuegoTest {
    /**
     * The seven drawables an empty cell may show; the tests treat a cell whose background is in
     * this list as holding no item.
     */
    static final List<Integer> ESPIRALES = Arrays.asList(R.drawable.ic_spiral1, R.drawable.ic_spiral2,
            R.drawable.ic_spiral3, R.drawable.ic_spiral4, R.drawable.ic_spiral5, R.drawable.ic_spiral6,
            R.drawable.ic_spiral7);
    /**
     * Set by abrirInicio; its shadow records the intent started by the Play click.
     */
    First first;
    /**
     * Kept so tests can drive the activity's lifecycle (pause, resume, stop, destroy) after setup.
     */
    ActivityController<MainActivity> juego;
    MainActivity a;

    @Before
    public void setUp() {
        // El host (Robolectric) necesita datos de medios para que MediaPlayer.create dé un reproductor
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
    }

    // Arranca la actividad lanzadora del manifiesto y toca Jugar
    void abrirInicio() {
        // Goes through the package manager so the test follows the manifest's launcher entry; if
        // no launcher is declared, lanzador is null and the next line throws.
        Intent lanzador = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.meltabex.tooslow");
        assertEquals(First.class.getName(), lanzador.getComponent().getClassName());
        // setup() runs create, start and resume, so views exist and are laid out before the click.
        first = Robolectric.buildActivity(First.class, lanzador).setup().get();
        first.findViewById(R.id.play).performClick();
    }

    // El juego, abierto con el intent que mandó First
    void jugar() {
        abrirInicio();
        // getNextStartedActivity removes the intent it returns, so a later call sees only
        // activities started afterwards.
        abrir(shadowOf(first).getNextStartedActivity());
    }

    void abrir(Intent intent) {
        // Replaces both juego and a, so after a second jugar() or abrir(otra) every helper reads
        // the new activity.
        juego = Robolectric.buildActivity(MainActivity.class, intent).setup();
        a = juego.get();
    }

    static void pasar(long ms) {
        // idleFor moves the looper clock forward and runs every task due in that span, which is
        // how the CountDownTimer ticks and finishes are reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static int dibujo(View v) {
        // Gives the resource id the background drawable was inflated from, so backgrounds can be
        // compared with R.drawable ids.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    // Deja correr el tablero hasta que una casilla muestre uno de esos dibujos
    ImageView esperar(Integer... dibujos) {
        // At most 20000 rounds of 50 ms, 1000 s of looper time, before failing; the board is
        // scanned before each step, so an item already shown is returned with no time passing.
        for (int i = 0; i < 20000; i++) {
            for (ImageView im : a.images) {
                if (Arrays.asList(dibujos).contains(dibujo(im))) return im;
            }
            pasar(50);
        }
        throw new AssertionError("no salió " + Arrays.toString(dibujos));
    }

    /**
     * parseInt reads signed text, so "-3" gives -3; non-numeric text throws NumberFormatException.
     */
    int puntos() {
        return Integer.parseInt(a.punt.getText().toString());
    }

    Object campo(String nombre) throws Exception {
        // Looks up a private MainActivity field by name; a wrong name throws NoSuchFieldException,
        // which the tests let propagate through throws Exception.
        java.lang.reflect.Field f = MainActivity.class.getDeclaredField(nombre);
        f.setAccessible(true);
        return f.get(a);
    }

    boolean suena(String sonido) throws Exception {
        return ((MediaPlayer) campo(sonido)).isPlaying();
    }

    // Toca un objeto de fin de juego y devuelve la pantalla de fin
    View finDelJuego() {
        // idle() runs the posted fragment transaction, so the end-game fragment can be found right
        // after the click.
        esperar(R.drawable.dead, R.drawable.radiation, R.drawable.bomb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.framecontainer);
        assertTrue(f instanceof endgame);
        return f.getView();
    }

    static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void inicioConLeyendaYJugarAbreElJuegoConSonido() {
        abrirInicio();
        // Pairs of view id and expected start drawable; the game-over row has no score text, so
        // valores has six entries for seven rows and the text check skips i = 6.
        int[][] leyenda = {{R.id.cinco, R.drawable.diamond}, {R.id.dos, R.drawable.apple},
                {R.id.uno, R.drawable.happy}, {R.id.mcinco, R.drawable.chili}, {R.id.mtres, R.drawable.wasp},
                {R.id.mdos, R.drawable.sad}, {R.id.gameover, R.drawable.dead}};
        String[] valores = {"+5", "+2", "+1", "-5", "-3", "-2"};
        for (int i = 0; i < leyenda.length; i++) {
            TextView tv = first.findViewById(leyenda[i][0]);
            assertEquals(leyenda[i][1], shadowOf(tv.getCompoundDrawablesRelative()[0]).getCreatedFromResId());
            if (i < valores.length) assertEquals(valores[i], tv.getText().toString());
            assertEquals("fuentes/game3.ttf", fuente(tv));
        }
        assertEquals("fuentes/play.ttf", fuente(first.findViewById(R.id.nombre)));
        View play = first.findViewById(R.id.play);
        // Asks for a scroll to Play, then requires its visible rectangle to match its full width
        // and height.
        Rect r = new Rect(0, 0, play.getWidth(), play.getHeight());
        play.requestRectangleOnScreen(new Rect(r), true);
        assertTrue(play.getGlobalVisibleRect(r) && r.width() == play.getWidth() && r.height() == play.getHeight());
        // Play was already clicked in abrirInicio; this takes the intent that click recorded.
        Intent intent = shadowOf(first).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("on", intent.getStringExtra("volume"));
        assertTrue(first.isFinishing());
        // After First is finishing, a second click must record no new activity.
        first.findViewById(R.id.play).performClick();
        assertNull(shadowOf(first).getNextStartedActivity());
    }

    // Espera a que salga el siguiente objeto y cuenta los ms que dura
    int duracion() {
        // The first loop waits for countDownTimer to be replaced so a partly elapsed cycle is not
        // counted; the second counts 1 ms steps until the next replacement, e.g. 1000 at the
        // starting score.
        CountDownTimer actual = a.countDownTimer;
        while (actual == a.countDownTimer) pasar(1);
        actual = a.countDownTimer;
        int ms = 0;
        for (; actual == a.countDownTimer; ms++) pasar(1);
        return ms;
    }

    @Test
    public void tableroConUnObjetoQueSeVuelveEspiral() {
        jugar();
        assertEquals(20, a.images.length);
        assertEquals(1000, duracion());
        ImageView objeto = null;
        for (ImageView im : a.images) {
            // Exactly one cell has a non-zero id and holds the item; every other cell must show a
            // spiral.
            if (im.getId() != 0) { assertNull(objeto); objeto = im; } else assertTrue(ESPIRALES.contains(dibujo(im)));
        }
        // Setting the score directly shows the speed-up without playing: at 45 the cycle is
        // expected to last 500 ms instead of 1000.
        a.puntuacion = 45;
        pasar(1000);
        assertTrue(objeto.getId() != 0 || ESPIRALES.contains(dibujo(objeto)));
        assertEquals(500, duracion());
    }

    @Test
    public void tocarUnObjetoPuntuaYSuena() throws Exception {
        jugar();
        int[][] objetos = {{R.drawable.diamond, 5}, {R.drawable.apple, 2}, {R.drawable.happy, 1},
                {R.drawable.sad, -2}, {R.drawable.wasp, -3}, {R.drawable.chili, -5}};
        for (int[] o : objetos) {
            pasar(1000);
            ImageView im = esperar(o[0]);
            int antes = puntos();
            im.performClick();
            assertEquals(antes + o[1], puntos());
            // The sign of the value picks the player: apple (+2) expects goodSound, wasp (-3)
            // expects badSound.
            assertTrue(suena(o[1] > 0 ? "goodSound" : "badSound"));
        }
    }

    @Test
    public void estrellasTrofeoYUnObjetoMasEnCadaMarca() {
        jugar();
        ImageView feliz = esperar(R.drawable.happy);
        // No time passes, so the same item stays and each click adds 1; a new timer is expected
        // only at 11, 21, 31 and 41, e.g. p = 10 keeps it and p = 11 replaces it, and the stars
        // fill at 1, 11, 21 and 31, with the trophy at 41.
        for (int p = 1; p <= 41; p++) {
            CountDownTimer antes = a.countDownTimer;
            feliz.performClick();
            assertEquals("punto " + p, p % 10 == 1 && p > 1, antes != a.countDownTimer);
            assertEquals(R.drawable.fillstar, dibujo(a.s1));
            assertEquals(p > 10 ? R.drawable.fillstar : R.drawable.star, dibujo(a.s2));
            assertEquals(p > 20 ? R.drawable.fillstar : R.drawable.star, dibujo(a.s3));
            assertEquals(p > 30 ? R.drawable.fillstar : R.drawable.star, dibujo(a.s4));
            assertEquals(p > 40 ? R.drawable.trophy : R.drawable.star, dibujo(a.s5));
        }
    }

    @Test
    public void mejorPuntuacionSeCargaSeGuardaYSeQueda() {
        // commit() writes before jugar(), so the activity reads "3" when it is created.
        preferencias().edit().putString(MainActivity.SCORE, "3").commit();
        jugar();
        assertEquals("3", a.maxpunt.getText().toString());
        // A diamond gives 5, more than the stored 3, so the best score is expected in preferences
        // and on screen at once.
        esperar(R.drawable.diamond).performClick();
        assertEquals("5", preferencias().getString(MainActivity.SCORE, null));
        assertEquals("5", a.maxpunt.getText().toString());
        assertEquals("5", texto(finDelJuego(), R.id.maxpunt_fin));
        // A fresh activity must load the saved best score.
        jugar();
        assertEquals("5", a.maxpunt.getText().toString());
    }

    static android.content.SharedPreferences preferencias() {
        // Same file name and mode as the activity's constants, so the test reads what the activity
        // writes.
        return RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.SHARED_PREFS, Context.MODE_PRIVATE);
    }

    @Test
    public void botonDeVolumenYMusicaAlPausar() throws Exception {
        jugar();
        assertTrue(suena("beat"));
        // Each click flips the tag between "on" and "off", swaps the icon and stops or restarts
        // the beat.
        a.volume.performClick();
        assertEquals("off", a.volume.getTag());
        assertEquals(R.drawable.volume_down, dibujo(a.volume));
        assertFalse(suena("beat"));
        a.volume.performClick();
        assertEquals("on", a.volume.getTag());
        assertEquals(R.drawable.volume_up, dibujo(a.volume));
        assertTrue(suena("beat"));
        // Pausing must stop the music and resuming with the volume on must restart it.
        juego.pause();
        assertFalse(suena("beat"));
        juego.resume();
        assertTrue(suena("beat"));
    }

    @Test
    public void finDelJuegoConPuntuacionYSonido() throws Exception {
        // The stored 50 is above the 5 scored, so the best score must stay 50 while the end screen
        // shows 5 as the score.
        preferencias().edit().putString(MainActivity.SCORE, "50").commit();
        jugar();
        esperar(R.drawable.diamond).performClick();
        View fin = finDelJuego();
        assertEquals("5", texto(fin, R.id.punt_fin));
        assertEquals("50", texto(fin, R.id.maxpunt_fin));
        assertEquals("50", preferencias().getString(MainActivity.SCORE, null));
        assertFalse(suena("beat"));
        assertTrue(suena("gameoverSound"));
    }

    @Test
    public void reintentarConElMismoSonido() {
        jugar();
        // Muting before game over must carry "off" into the retry intent's "volume" extra.
        a.volume.performClick();
        finDelJuego().findViewById(R.id.retry).performClick();
        Intent otra = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), otra.getComponent().getClassName());
        assertEquals("off", otra.getStringExtra("volume"));
        // ShadowProcess records the kill request instead of ending the test process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        abrir(otra);
        assertEquals("off", a.volume.getTag());
    }

    @Test
    public void anuncioYSigueElJuego() throws Exception {
        jugar();
        // Scores 5 first, so keeping the score through the ad can be checked.
        esperar(R.drawable.diamond).performClick();
        finDelJuego().findViewById(R.id.watchAd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Watching the ad must remove the end-game fragment, keep the score at 5, leave a new ad
        // loaded, and let play go on: a happy item then gives 6.
        assertNull(a.getSupportFragmentManager().findFragmentById(R.id.framecontainer));
        assertEquals(5, puntos());
        assertTrue(((RewardedVideoAd) campo("mRewardedVideoAd")).isLoaded());
        esperar(R.drawable.happy).performClick();
        assertEquals(6, puntos());
    }

    @Test
    public void bannerPedido() {
        jugar();
        // A background on the banner view means an ad was requested for it.
        assertNotNull(a.findViewById(R.id.adView).getBackground());
    }

    @Test
    public void atrasVuelveAlInicio() {
        jugar();
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(First.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // After destroy, 1000 ms of looper time must leave every cell with id 0, so no item
        // remains on the board.
        juego.pause().stop().destroy();
        pasar(1000);
        for (ImageView im : a.images) assertEquals(0, im.getId());
    }

    // Las reglas en las que se apoya el juego

    @Test
    public void tiempoDelObjetoSegunLaPuntuacion() {
        jugar();
        // Pairs of score and expected cycle in ms; together with 0 → 1000 and 45 → 500 elsewhere.
        int[][] tiempos = {{10, 800}, {21, 700}, {31, 600}};
        for (int[] t : tiempos) {
            a.puntuacion = t[0];
            assertEquals("puntuación " + t[0], t[1], duracion());
        }
    }

    @Test
    public void casillaSinObjetoNoHaceNada() throws Exception {
        jugar();
        // Clicks only cells without an item; the score must stay 0 and no sound may play.
        for (ImageView im : a.images) if (im.getId() == 0) im.performClick();
        assertEquals(0, puntos());
        assertFalse(suena("goodSound") || suena("badSound") || suena("gameoverSound"));
    }

    @Test
    public void sinSonidoNoSuenaNada() throws Exception {
        jugar();
        a.volume.performClick();
        esperar(R.drawable.diamond).performClick();
        esperar(R.drawable.sad).performClick();
        finDelJuego();
        assertFalse(suena("goodSound") || suena("badSound") || suena("gameoverSound") || suena("beat"));
    }

    @Test
    public void marcasPasadasDeUnSaltoAlBajarYLimites() {
        jugar();
        ImageView diamante = esperar(R.drawable.diamond);
        // Diamond clicks give 5, 10 … 45; a new timer is expected at 15, 25, 35 and 45.
        for (int p = 5; p <= 45; p += 5) {
            CountDownTimer antes = a.countDownTimer;
            diamante.performClick();
            assertEquals("punto " + p, p % 10 == 5 && p > 5, antes != a.countDownTimer);
        }
        assertEquals(R.drawable.trophy, dibujo(a.s5));
        ImageView chili = esperar(R.drawable.chili);
        // Falling from 45 to 0 in steps of 5 must never replace the timer, while the stars empty
        // as the score drops: the trophy goes at 40, s4 at 30, s2 at 10 and s1 at 0.
        for (int p = 40; p >= 0; p -= 5) {
            CountDownTimer antes = a.countDownTimer;
            chili.performClick();
            assertSame(antes, a.countDownTimer);
            assertEquals(p > 40 ? R.drawable.trophy : R.drawable.star, dibujo(a.s5));
            assertEquals(p > 30 ? R.drawable.fillstar : R.drawable.star, dibujo(a.s4));
            assertEquals(p > 10 ? R.drawable.fillstar : R.drawable.star, dibujo(a.s2));
            assertEquals(p > 0 ? R.drawable.fillstar : R.drawable.star, dibujo(a.s1));
        }
        // From 0, 2010 chili clicks would reach -10050; the score is expected to stop at -10000.
        for (int i = 0; i < 2010; i++) chili.performClick();
        assertEquals(-10000, a.puntuacion);
        diamante = esperar(R.drawable.diamond);
        // From -10000, 4010 diamond clicks would reach 10050; the score is expected to stop at
        // 10000.
        for (int i = 0; i < 4010; i++) diamante.performClick();
        assertEquals(10000, a.puntuacion);
    }

    static String fuente(TextView tv) {
        // The shadow typeface keeps the asset path as the family name, so fonts compare as paths
        // like "fuentes/play.ttf".
        return ((ShadowTypeface) Shadow.extract(tv.getTypeface())).getFontDescription().getFamilyName();
    }
}
