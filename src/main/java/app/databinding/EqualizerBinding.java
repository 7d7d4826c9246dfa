/*
 * Collects the views of the equalizer layout: three EQAnalogController knobs, two spinners, an
 * enable switch, a line chart and its containers, and a toolbar. inflate builds a detached tree
 * from the layout and passes it to bind, which finds each child by id and passes them in order to
 * the constructor. Unlike most bindings here, the RelativeLayout root is also a public field, so
 * callers can reach it directly as well as through getRoot.
 */
package app.databinding;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.db.williamchart.view.LineChartView;
import com.garrilin.ui.views.EQAnalogController;

public final class EqualizerBinding implements ViewBinding {
  /**
   * Public and final, so it is the same object getRoot returns.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final EQAnalogController bassControl;

  @NonNull
  public final FrameLayout chartContainer;

  @NonNull
  public final LinearLayout bandsContainer;

  @NonNull
  public final EQAnalogController midControl;

  @NonNull
  public final SwitchCompat enableSwitch;

  @NonNull
  public final Spinner presetSpinner;

  @NonNull
  public final LinearLayout labelsContainer;

  @NonNull
  public final LineChartView responseChart;

  @NonNull
  public final LinearLayout presetsContainer;

  @NonNull
  public final EQAnalogController trebleControl;

  @NonNull
  public final Spinner modeSpinner;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Several parameters share a type: three EQAnalogController, three LinearLayout and two Spinner.
   * An argument swap in bind would therefore compile while binding, for example, bassControl to
   * the treble knob, so bind must keep exactly this parameter order.
   */
  public EqualizerBinding(@NonNull RelativeLayout rootView,
      @NonNull EQAnalogController bassControl, @NonNull EQAnalogController midControl,
      @NonNull EQAnalogController trebleControl, @NonNull LinearLayout bandsContainer,
      @NonNull FrameLayout chartContainer, @NonNull LinearLayout labelsContainer,
      @NonNull Spinner presetSpinner, @NonNull SwitchCompat enableSwitch,
      @NonNull LineChartView responseChart, @NonNull LinearLayout presetsContainer,
      @NonNull Spinner modeSpinner, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.bassControl = bassControl;
    this.chartContainer = chartContainer;
    this.bandsContainer = bandsContainer;
    this.midControl = midControl;
    this.enableSwitch = enableSwitch;
    this.presetSpinner = presetSpinner;
    this.labelsContainer = labelsContainer;
    this.responseChart = responseChart;
    this.presetsContainer = presetsContainer;
    this.trebleControl = trebleControl;
    this.modeSpinner = modeSpinner;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EqualizerBinding inflate(@NonNull android.view.LayoutInflater inflater) {
    // The inflated tree has no parent and is not attached; the caller adds getRoot() to its
    // container.
    return bind(inflater.inflate(com.garrilin.R.layout.equalizer, null, false));
  }

  @NonNull
  public static EqualizerBinding bind(@NonNull android.view.View rootView) {
    // The cast needs the layout's top-level view to be a RelativeLayout. The lookups are paired
    // per line, in constructor order: bass, mid and treble knobs, then the bands, chart and labels
    // containers, presetSpinner, enableSwitch, responseChart, presetsContainer, modeSpinner and
    // toolbar.
    return new EqualizerBinding((RelativeLayout) rootView,
        rootView.findViewById(com.garrilin.R.id.bassControl), rootView.findViewById(com.garrilin.R.id.midControl),
        rootView.findViewById(com.garrilin.R.id.trebleControl), rootView.findViewById(com.garrilin.R.id.bandsContainer),
        rootView.findViewById(com.garrilin.R.id.chartContainer), rootView.findViewById(com.garrilin.R.id.labelsContainer),
        rootView.findViewById(com.garrilin.R.id.presetSpinner), rootView.findViewById(com.garrilin.R.id.enableSwitch),
        rootView.findViewById(com.garrilin.R.id.responseChart), rootView.findViewById(com.garrilin.R.id.presetsContainer),
        rootView.findViewById(com.garrilin.R.id.modeSpinner), rootView.findViewById(com.garrilin.R.id.toolbar));
  }
}
