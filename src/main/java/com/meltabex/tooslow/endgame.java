/*
 * Shows the game-over panel. onCreateView inflates the layout and finds its views, then
 * onViewCreated applies the fonts and fills in the final and best scores from the arguments. Its
 * two buttons report the player's choice, retry or watch an ad, through the closeFragment
 * callback, and pass back the volume setting the panel was given. The host must set that callback,
 * as MainActivity does in onAttachFragment, and must supply the score, maxscore and volume
 * arguments.
 */
package com.meltabex.tooslow;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class endgame extends Fragment {
    private String volume;
	private ImageView play;
	private TextView maxpunt_final, punt_final, tvgameover, finpunt, finmaxpunt, txtAd;
	private LinearLayout watchAd;
	/**
	 * Must be set by the host before any tap, because both click listeners call it directly.
	 */
	closeFragment callback;
	/**
	 * A public no-argument constructor lets the fragment manager recreate this fragment; data
	 * comes in through setArguments, not through constructor parameters.
	 */
	public endgame(){

	}
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.end_game,container,false);
        maxpunt_final = view.findViewById(R.id.maxpunt_fin);
        punt_final = view.findViewById(R.id.punt_fin);
        tvgameover = view.findViewById(R.id.gameover);
        txtAd = view.findViewById(R.id.txtAd);
        play = view.findViewById(R.id.retry);
        finpunt = view.findViewById(R.id.txtpunt_fin);
        finmaxpunt = view.findViewById(R.id.txtmaxpunt_fin);
        watchAd = view.findViewById(R.id.watchAd);
        return view;
    }
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState){
        super.onViewCreated(v, savedInstanceState);
        //publicidad daros de alta
        MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        Typeface tipo = Typeface.createFromAsset(getActivity().getAssets(),"fuentes/game3.ttf");
        Typeface tipo2 = Typeface.createFromAsset(getActivity().getAssets(),"fuentes/vtc.ttf");
        maxpunt_final.setTypeface(tipo);
        punt_final.setTypeface(tipo);
        tvgameover.setTypeface(tipo2);
        txtAd.setTypeface(tipo);
        finpunt.setTypeface(tipo);
        finmaxpunt.setTypeface(tipo);
        // getArguments() must not be null, so the fragment only works when created with a bundle,
        // as finJuego does.
        punt_final.setText(getArguments().getString("score"));
        maxpunt_final.setText(getArguments().getString("maxscore"));
        volume = getArguments().getString("volume");
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // true means restart, and the host relaunches the game with this volume setting.
                callback.fragmentClosed(true, volume);
            }
        });
        watchAd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// false asks the host to show a rewarded ad instead of restarting.
				callback.fragmentClosed(false, volume);
			}
		});

    }
	public void setClosedFragment(closeFragment callback){
		this.callback = callback;
	}
	/**
	 * The host implements this single method to learn which button was pressed and the sound
	 * setting to keep.
	 */
	public interface closeFragment { void fragmentClosed(boolean restart, String volume); }
}
