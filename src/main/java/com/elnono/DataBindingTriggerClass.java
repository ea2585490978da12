package com.elnono;

/**
 * Triggers data binding annotation processing for the given class.
 * <p>
 * When data binding initially tries to generate classes for your build,
 * it can fail to trigger annotation processing if none of your Views or ViewModels
 * use data binding annotations.
 *
 * @hide
 */
@SuppressWarnings("unused")
public class DataBindingTriggerClass {
}
