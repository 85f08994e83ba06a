package io.moj.motion.timeline;

/**
 * Ids of the bindable variables of the timeline bindings, used by setVariable. _all (0) means
 * every property of a source changed.
 */
public class BR {
  public static final int _all = 0;

  public static final int clickListener = 1;

  public static final int item = 2;

  public static final int itemModel = 3;

  public static final int itemPosition = 4;

  public static final int itemStateListener = 5;

  public static final int type = 6;

  public static final int vehicle = 7;

  public static final int viewModel = 8;

  public static final int vm = 9;
}
