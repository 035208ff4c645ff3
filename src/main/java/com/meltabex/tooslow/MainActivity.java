/*
 * Runs the game on a grid of 20 image cells. A random icon appears in a free cell for a time set
 * by the score, then the cell turns back to a spiral and the next icon is chosen. Each cell's view
 * id is reused as its state tag, so onClick reads the id to add points, take them away or end the
 * game. checkStars updates the star badges and the stored best score, and starts one more icon
 * chain at each of four score thresholds. Game over shows the endgame fragment, whose retry or
 * watch-ad choice comes back through fragmentClosed; a rewarded ad that is earned pops that
 * fragment.
 */
package com.meltabex.tooslow;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.Random;

public class MainActivity extends AppCompatActivity implements View.OnClickListener,
        endgame.closeFragment, RewardedVideoAdListener {

    Random rand;//devuelve un numero aleatorio
    TextView maxpunt, punt;//tabla de maxima puntuacion, tabla actual y los textview con los que muestro los valores
    /**
     * diamante to gameover are the tags written into a cell's view id while it shows an icon, and
     * normal (0) marks a free cell. onClick switches on the same literal numbers, so any change to
     * a value here needs the same change to its case label. cont counts how many of the four extra
     * icon chains checkStars has started, from 0 to 4.
     */
    int normal,puntuacion,cont, diamante,mbien,bien,mal,mmal,chili,gameover,tiempo;//variables cont y necesaria para no repetir un mensaje y tiempo para lo que dura cada icono
    /**
     * Holds only the most recently started timer; reassigning it does not stop earlier timers,
     * which keep running on their own.
     */
    CountDownTimer countDownTimer;
    ImageView[] images;//array de imagenes
    LinearLayout linear, stars;//asigno mi linear, y mis estrellas
    ImageView volume,s1,s2,s3,s4,s5;//volumen, aqui estran mis estrellas
    private MediaPlayer beat,goodSound,badSound,gameoverSound; //aqui esta la musica
    /**
     * Preference file and key for the best score, which is stored as a string copied from the punt
     * label, not as an int.
     */
    public static final String SHARED_PREFS = "sharedPrefs"; //aqui asigno la variable donde voy a guardar los datos
    public static final String SCORE = "score";//y donde pongo la puntuacion maxima
    /**
     * checkStars passes this to Integer.parseInt, so it must hold an integer string; loadData
     * falls back to "0" when nothing is stored.
     */
    String savedValue;//aqui guardo puntuacion maxima
    private RewardedVideoAd mRewardedVideoAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //publicidad daros de alta
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // The banner request is sent at once, without waiting for the initialisation callback
        // above, which is empty.
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The rewarded ad reports to this activity's listener methods. Loading starts now so that
        // an ad may be ready by the time the game ends.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();
        //valores de la aplicación
        rand = new Random();
        normal  = 0;
        puntuacion  = 0;
        cont = 0;
        diamante = 10;
        mbien = 20;
        bien = 30;
        mal = 40;
        mmal = 50;
        chili = 60;
        gameover  = 70;
        linear = findViewById(R.id.Linear);
        stars = findViewById(R.id.stars);
        volume = findViewById(R.id.volume);
        // Must run after volume is found, because it sets that button's tag and icon; the click
        // listener below reads the tag.
        ajustesMusica();
        volume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the only record of the sound setting: onResume, onPause, onClick and
                // finJuego all read it.
                if (volume.getTag().equals("off")) {
                    volume.setTag("on");
                    volume.setBackgroundResource(R.drawable.volume_up);
                    beat.start();
                } else {
                    volume.setTag("off");
                    volume.setBackgroundResource(R.drawable.volume_down);
                    beat.pause();
                }

            }
        });
        s1 = findViewById(R.id.star1);
        s2 = findViewById(R.id.star2);
        s3 = findViewById(R.id.star3);
        s4 = findViewById(R.id.star4);
        s5 = findViewById(R.id.star5);
        maxpunt = findViewById(R.id.maxpunt);
        punt = findViewById(R.id.punt);
        TextView tvpunt = findViewById(R.id.txtpunt);
        TextView txtmax = findViewById(R.id.txtmaxpunt);
        Typeface tipo = Typeface.createFromAsset(getAssets(),"fuentes/game3.ttf");
        Typeface texto = Typeface.createFromAsset(getAssets(),"fuentes/vtc.ttf");
        maxpunt.setTypeface(tipo);
        punt.setTypeface(tipo);
        tvpunt.setTypeface(tipo);
        txtmax.setTypeface(tipo);
        // Cells are looked up by name, im1 to im20, so the layout must define all twenty ids.
        images = new ImageView[20];
        for (int i=0; i < images.length; i++) {
            String img = "im"+(i+1);
            int imagenID = getResources().getIdentifier(img,"id",getPackageName());//aqui pones un string y lo vuelves int
            images[i] = findViewById(imagenID);
            images[i].setOnClickListener(this);
            // Once the listener is set, the cell's real id is overwritten with normal (0). From
            // here on the id is the cell's state, read by getNumTabla and onClick.
            images[i].setId(normal);
        }
        // Loads and shows the best score before the first icon appears, so checkStars has
        // savedValue to compare against.
        loadData();
        updateView();
        punt.setText(String.valueOf(puntuacion));
        // Starts the first icon chain. Each chain restarts itself from its timer's onFinish, so
        // this single call keeps one icon cycling for the whole game.
        ponerFotos(getNumFoto(),getNumTabla());//poner las fotos nada mas empezar
    }

    private void ajustesMusica(){
        beat = MediaPlayer.create(this, R.raw.beat);
        goodSound = MediaPlayer.create(this, R.raw.good);
        badSound = MediaPlayer.create(this, R.raw.bad);
        gameoverSound = MediaPlayer.create(this, R.raw.gameover);
        beat.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                beat.start();
            }
        });
        Intent intent = getIntent();
        // The extra must be present. First always sends "on" and fragmentClosed passes the current
        // tag, so a relaunch keeps the player's choice.
        String soundtouse = intent.getStringExtra("volume");
        if (soundtouse.equals("on")) {
            volume.setBackgroundResource(R.drawable.volume_up);
            volume.setTag("on");
            beat.start();
        } else {
            volume.setTag("off");
            volume.setBackgroundResource(R.drawable.volume_down);
        }
    }
    private int getNumFoto()//va determinar que tipo de foto se muestra
    {
        // Returns 0 to 20, and ponerFotos maps these 21 values onto icons. For example, 0 gives
        // the diamond (1 chance in 21), while 10, 16 and 20 give a game-over icon (3 in 21).
        return rand.nextInt(21);
    }

    private int getNumTabla()//aqui determino cual de las imagenes se va a cambiar, entre las que no tienen objeto
    {
        int num;
        do {
            // Draws cells at random until it finds one tagged normal, so a free cell must exist.
            // At most five chains run, each holding one cell, so at least fifteen of the twenty
            // cells stay free.
            num = rand.nextInt(20);
        } while (images[num].getId() != normal);
        return num;
    }
    private int getTiempo() //aqui determino cuanto tiempo se muestra el icono y depues se cambia a la imagen por defecto
    {
        // Display time shrinks as the score rises. For example, a score of 25 falls through to the
        // < 31 branch and gets 700 ms, while negative scores get the full 1000 ms.
        if(puntuacion <10){
            tiempo=1000;
        }
        else if (puntuacion <21){
            tiempo=800;
        }
        else if (puntuacion <31){
            tiempo=700;
        }
        else if (puntuacion <41){
            tiempo=600;
        }
        else {
            tiempo=500;
        }
        return tiempo;
    }
    /**
     * Puts icon numFoto into cell num_tabla, tags the cell and starts a timer. The timer's
     * onFinish shows a spiral, frees the cell and calls ponerFotos again with a new icon and cell,
     * so each call is one link in an endless chain.
     */
    private void ponerFotos (int numFoto, final int num_tabla) {
        if (isDestroyed()) {//la actividad ya se cerró: la cadena de objetos no sigue
            return;
        }
        // The order of the branches matters: 10, 16, 19 and 20 must be tested before the < 7, <
        // 10, < 16 and < 19 ranges, or 10 would be caught by < 16 and 16 by < 19.
        if (numFoto == 0)
        {

            images[num_tabla].setBackgroundResource(R.drawable.diamond);
            images[num_tabla].setId(diamante);
            // The 1000 ms tick interval is at least as long as any duration getTiempo returns, and
            // onTick is empty, so only onFinish does any work.
            countDownTimer = new CountDownTimer(getTiempo(), 1000) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    // Frees the cell before the next one is chosen, so getNumTabla may pick it
                    // again.
                    images[num_tabla].setBackgroundResource(R.drawable.ic_spiral2);
                    images[num_tabla].setId(normal);
                    ponerFotos(getNumFoto(), getNumTabla());
                }
            }.start();
        }
        else if(numFoto == 10 || numFoto == 16 || numFoto == 20){
            if (numFoto==10){
                images[num_tabla].setBackgroundResource(R.drawable.dead);
            }
            else if(numFoto==16){
                images[num_tabla].setBackgroundResource(R.drawable.radiation);
            }
            else{
                images[num_tabla].setBackgroundResource(R.drawable.bomb);
            }
            images[num_tabla].setId(gameover);
            countDownTimer = new CountDownTimer(getTiempo(), 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    images[num_tabla].setBackgroundResource(R.drawable.ic_spiral1);
                    images[num_tabla].setId(normal);
                    ponerFotos(getNumFoto(), getNumTabla());
                }
            }.start();
        }

        else if(numFoto == 19){
            // Chili: tag 60, a 1 in 21 chance, and a tap costs 5 points.
            images[num_tabla].setBackgroundResource(R.drawable.chili);
            images[num_tabla].setId(chili);
            countDownTimer = new CountDownTimer(getTiempo(), 1000) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    images[num_tabla].setBackgroundResource(R.drawable.ic_spiral3);
                    images[num_tabla].setId(normal);
                    ponerFotos(getNumFoto(), getNumTabla());
                }
            }.start();
        }
        else if(numFoto < 7){
            // Values 1 to 6 (6 in 21) show the sad face: tag 40, and a tap costs 2 points.
            images[num_tabla].setBackgroundResource(R.drawable.sad);
            images[num_tabla].setId(mal);
            countDownTimer = new CountDownTimer(getTiempo(), 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    images[num_tabla].setBackgroundResource(R.drawable.ic_spiral4);
                    images[num_tabla].setId(normal);
                    ponerFotos(getNumFoto(), getNumTabla());
                }
            }.start();
        }
        else if(numFoto < 10){
            // Values 7 to 9 show the apple: tag 20, and a tap is worth 2 points.
            images[num_tabla].setBackgroundResource(R.drawable.apple);
            images[num_tabla].setId(mbien);
            countDownTimer = new CountDownTimer(getTiempo(), 1000) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    images[num_tabla].setBackgroundResource(R.drawable.ic_spiral5);
                    images[num_tabla].setId(normal);
                    ponerFotos(getNumFoto(), getNumTabla());
                }
            }.start();
        }
        else if(numFoto < 16){
            // Values 11 to 15 (10 was taken above) show the happy face: tag 30, and a tap is worth
            // 1 point.
            images[num_tabla].setBackgroundResource(R.drawable.happy);
            images[num_tabla].setId(bien);
            countDownTimer = new CountDownTimer(getTiempo(), 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    images[num_tabla].setBackgroundResource(R.drawable.ic_spiral6);
                    images[num_tabla].setId(normal);
                    ponerFotos(getNumFoto(), getNumTabla());
                }
            }.start();
        }
        else if(numFoto < 19){
            // Values 17 and 18 show the wasp: tag 50, and a tap costs 3 points.
            images[num_tabla].setBackgroundResource(R.drawable.wasp);
            images[num_tabla].setId(mmal);
            countDownTimer = new CountDownTimer(getTiempo(), 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    images[num_tabla].setBackgroundResource(R.drawable.ic_spiral7);
                    images[num_tabla].setId(normal);
                    ponerFotos(getNumFoto(), getNumTabla());
                }
            }.start();
        }
    }

    public void saveData() {//almacena la puntuyación más alta
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS,MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Writes the label text rather than puntuacion, so callers must set punt before saving;
        // onClick does this before calling checkStars.
        editor.putString(SCORE,punt.getText().toString());
        editor.apply();
    }
    public void loadData() {//llamamos a los datos de la puntuacion
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS,MODE_PRIVATE);
        savedValue = sharedPreferences.getString(SCORE,"0");
    }

    public void updateView(){
        maxpunt.setText(savedValue);
    }

    public void finJuego() {//fin del juego
        // Reloads the stored best, so the comparison below and the bundle use the saved value
        // rather than whatever the label last showed.
        loadData();
        updateView();
        // Saves only when the final score beats the stored best. Both labels hold integer strings,
        // which parseInt requires.
        if(Integer.parseInt(punt.getText().toString())>Integer.parseInt(maxpunt.getText().toString()))
        {
            saveData();
        }
        Bundle bundle = new Bundle();
        bundle.putString("score", String.valueOf(puntuacion));
        bundle.putString("maxscore",maxpunt.getText().toString());
        // The volume tag is passed on so that a restart from the fragment keeps the sound setting.
        bundle.putString("volume",volume.getTag().toString());
        Fragment fragment = new endgame();
        fragment.setArguments(bundle);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Adding the fragment to the back stack lets onRewarded pop it and return to the board
        // with the score unchanged.
        transaction.replace(R.id.framecontainer, fragment).addToBackStack(null).commit();
    }

    /**
     * Runs after every score change. It saves a new best score and fills or empties the five
     * badges. It starts one extra icon chain the first time each of the 10, 20, 30 and 40
     * thresholds is passed, and it clamps the score to plus or minus 10000.
     */
    private void checkStars() {
        // Example: the stored best is 12 and the score rises to 13. saveData writes "13" from
        // punt, loadData reads it back, and the label updates.
        if (puntuacion > Integer.parseInt(savedValue)){
            saveData();
            loadData();
            updateView();
        }
        if (puntuacion>0){
            s1.setBackgroundResource(R.drawable.fillstar);
        }
        if (puntuacion>10){
            s2.setBackgroundResource(R.drawable.fillstar);
            // cont makes each threshold add a chain only once, and in order. Dropping below 10 and
            // rising past it again adds nothing, so at most five chains run at once.
            if (cont==0){
                ponerFotos(getNumFoto(), getNumTabla());
                cont=1;
            }
        }
        if (puntuacion>20){
            s3.setBackgroundResource(R.drawable.fillstar);
            if (cont==1){
                ponerFotos(getNumFoto(), getNumTabla());
                cont=2;
            }
        }
        if (puntuacion>30){
            s4.setBackgroundResource(R.drawable.fillstar);
            if (cont==2){
                ponerFotos(getNumFoto(), getNumTabla());
                cont=3;
            }
        }
        if (puntuacion>40){
            s5.setBackgroundResource(R.drawable.trophy);
            if (cont==3){
                ponerFotos(getNumFoto(), getNumTabla());
                cont=4;
            }
        }
        // These reset checks mirror the fill checks one point lower, so each badge is always
        // either filled or empty. For example, a score of 15 fills s1 and s2 and empties s3 to s5.
        if (puntuacion<1){
            s1.setBackgroundResource(R.drawable.star);
        }
        if (puntuacion<11){
            s2.setBackgroundResource(R.drawable.star);
        }
        if (puntuacion<21){
            s3.setBackgroundResource(R.drawable.star);
        }
        if (puntuacion<31){
            s4.setBackgroundResource(R.drawable.star);
        }
        if (puntuacion<41){
            s5.setBackgroundResource(R.drawable.star);
        }
        if (puntuacion>10000){
            puntuacion=10000;
        }
        if (puntuacion<-10000){
            puntuacion=-10000;
        }
    }
    @Override
    public void onClick(View v) {
        // The switch reads the tag stored in the view id, and a tap on a free cell (id 0) matches
        // no case. Points per tag: 10 gives +5, 20 gives +2, 30 gives +1, 40 gives −2, 50 gives −3
        // and 60 gives −5.
        switch (v.getId()){
            case 10://aqui estoy poniendo la acción después de hacer clic en una casilla
                puntuacion=puntuacion+5;
                punt.setText(String.valueOf(puntuacion));
                checkStars();
                if (volume.getTag().equals("on")) {
                    goodSound.start();
                }
                break;
            case 20:
                puntuacion=puntuacion+2;
                punt.setText(String.valueOf(puntuacion));
                checkStars();
                if (volume.getTag().equals("on")) {
                    goodSound.start();
                }
                break;
            case 30:
                puntuacion++;
                punt.setText(String.valueOf(puntuacion));
                checkStars();
                if (volume.getTag().equals("on")) {
                    goodSound.start();
                }
                break;
            case 40:
                puntuacion=puntuacion-2;
                punt.setText(String.valueOf(puntuacion));
                checkStars();
                if (volume.getTag().equals("on")) {
                    badSound.start();
                }
                break;
            case 50:
                puntuacion=puntuacion-3;
                punt.setText(String.valueOf(puntuacion));
                checkStars();
                if (volume.getTag().equals("on")) {
                    badSound.start();
                }
                break;
            case 60:
                puntuacion=puntuacion-5;
                punt.setText(String.valueOf(puntuacion));
                checkStars();
                if (volume.getTag().equals("on")) {
                    badSound.start();
                }
                break;
            case 70:
                // Ends the game. Only the background beat is paused here, and only when sound is
                // on.
                finJuego();
                if (volume.getTag().equals("on")) {
                    beat.pause();
                    gameoverSound.start();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves the game for the title screen and drops the current run.
        finish();
        Intent intent = new Intent(this,First.class);
        startActivity(intent);
    }
    @Override
    protected void onResume ()
    {
        super.onResume();
        // Restarts the beat only if the player left sound on, as recorded by the tag from
        // ajustesMusica or the volume button.
        if (volume.getTag().equals("on")) {
            beat.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (volume.getTag().equals("on")) {
            beat.pause();
        }
    }

    @Override
    protected void onDestroy() {//suelta la musica
        super.onDestroy();
        beat.release();
        goodSound.release();
        badSound.release();
        gameoverSound.release();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Gives every endgame fragment this activity as its callback when it attaches; without
        // this, the fragment's buttons have nothing to call.
        if (fragment instanceof endgame) {
            ((endgame) fragment).setClosedFragment(this);
        }
    }
    @Override
    public void fragmentClosed(boolean restart, String volume) {
        // Retry relaunches this activity with the same intent and the chosen volume extra, then
        // ends the current process, which also stops the running icon timers.
        if (restart) {
            Intent intent = getIntent();
            intent.putExtra("volume", volume);
            startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            // Watch-ad shows the rewarded ad only if one has loaded; otherwise the tap does
            // nothing and the fragment stays.
            if (mRewardedVideoAd.isLoaded()) {
                mRewardedVideoAd.show();
            }
        }
    }
    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Requests a fresh ad once the current one is dismissed, so that a later game over can
        // offer one again.
        loadRewardedVideoAd();
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // Earning the reward removes the endgame fragment from the back stack, which returns the
        // player to the board with the same score.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {

    }

    @Override
    public void onRewardedVideoCompleted() {

    }
    /**
     * Starts an asynchronous load. The result arrives through the listener methods above, and
     * fragmentClosed checks isLoaded before showing the ad.
     */
    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                new AdRequest.Builder().build());
    }
}
