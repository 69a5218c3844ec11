/*
 * Inflates activity_main with no parent and holds its root and each view that has an id, so
 * callers reach views through fields rather than through lookups. inflate is the only way in: it
 * inflates the layout, casts the root to FrameLayout, and the private constructor then resolves
 * every field once with findViewById on that root. getRoot returns the inflated tree for the
 * activity to show, and the fields point into that same tree.
 */
package com.ixroto.emojicombiner.databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import com.google.android.gms.ads.AdView;
import com.ixroto.emojicombiner.R;

/**
 * The class that Android's view binding generates for res/layout/activity_main.xml: one field a
 * view with an id.
 */
public final class ActivityMainBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AdView adView;

  @NonNull
  public final Button btn1opinion;

  @NonNull
  public final Button btn2opinion;

  @NonNull
  public final Button btnDescargar;

  @NonNull
  public final LinearLayout cPrincipal;

  /**
   * Clickable slot that opens the grid; emoji01 inside it shows slot one's emoji.
   */
  @NonNull
  public final FrameLayout emoji1;

  @NonNull
  public final ImageView emoji01;

  @NonNull
  public final FrameLayout emoji2;

  @NonNull
  public final ImageView emoji02;

  @NonNull
  public final ImageView emojiResultado;

  /**
   * The tests expect it visible while a picked emoji loads into a slot and gone afterwards.
   */
  @NonNull
  public final ProgressBar progressCircular;

  /**
   * Holds the rating question tvAlert and the buttons btn1opinion and btn2opinion, and is shown
   * only at some launch counts.
   */
  @NonNull
  public final LinearLayout reOpinion;

  @NonNull
  public final GridView scrollEmojis;

  @NonNull
  public final TextView tvAlert;

  @NonNull
  public final TextView tvNoFusion;

  private ActivityMainBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
    this.adView = rootView.findViewById(R.id.adView);
    this.btn1opinion = rootView.findViewById(R.id.btn1opinion);
    this.btn2opinion = rootView.findViewById(R.id.btn2opinion);
    this.btnDescargar = rootView.findViewById(R.id.btnDescargar);
    this.cPrincipal = rootView.findViewById(R.id.cPrincipal);
    this.emoji1 = rootView.findViewById(R.id.emoji1);
    this.emoji01 = rootView.findViewById(R.id.emoji01);
    this.emoji2 = rootView.findViewById(R.id.emoji2);
    this.emoji02 = rootView.findViewById(R.id.emoji02);
    this.emojiResultado = rootView.findViewById(R.id.emojiResultado);
    this.progressCircular = rootView.findViewById(R.id.progressCircular);
    this.reOpinion = rootView.findViewById(R.id.reOpinion);
    this.scrollEmojis = rootView.findViewById(R.id.scrollEmojis);
    this.tvAlert = rootView.findViewById(R.id.tvAlert);
    this.tvNoFusion = rootView.findViewById(R.id.tvNoFusion);
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent given, the root's layout_ attributes are not applied; a root of any type
    // other than FrameLayout fails this cast with ClassCastException.
    return new ActivityMainBinding((FrameLayout) inflater.inflate(R.layout.activity_main, null, false));
  }
}
