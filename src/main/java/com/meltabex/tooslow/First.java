/*
 * Shows the title screen: it applies two bundled asset fonts to the labels, and a tap on the image
 * button starts MainActivity with sound switched on and then closes this activity. A one-shot flag
 * stops repeated taps from launching the game more than once.
 */
package com.meltabex.tooslow;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class First extends AppCompatActivity {
    /**
     * Cleared on the first tap. finish() does not take effect at once, so without this flag a
     * second quick tap would start a second game.
     */
    boolean cont = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);
        TextView nombre = findViewById(R.id.nombre);
        TextView inst = findViewById(R.id.inst);
        TextView cinco = findViewById(R.id.cinco);
        TextView dos = findViewById(R.id.dos);
        TextView uno = findViewById(R.id.uno);
        TextView mcinco = findViewById(R.id.mcinco);
        TextView mtres = findViewById(R.id.mtres);
        TextView mdos = findViewById(R.id.mdos);
        TextView gameover = findViewById(R.id.gameover);
        Typeface game3 = Typeface.createFromAsset(getAssets(), "fuentes/game3.ttf");
        Typeface play = Typeface.createFromAsset(getAssets(), "fuentes/play.ttf");
        nombre.setTypeface(play);
        inst.setTypeface(play);
        cinco.setTypeface(game3);
        dos.setTypeface(game3);
        uno.setTypeface(game3);
        mcinco.setTypeface(game3);
        mtres.setTypeface(game3);
        mdos.setTypeface(game3);
        gameover.setTypeface(game3);
        ImageView play_button = findViewById(R.id.play);
        play_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cont) {
                    cont=false;
                    Intent intent = new Intent(First.this, MainActivity.class);
                    // MainActivity reads this extra in ajustesMusica to decide whether the music
                    // starts, so a game started from here always begins with sound on.
                    intent.putExtra("volume", "on");
                    startActivity(intent);
                    finish();
                }
            }
        });

    }
}
