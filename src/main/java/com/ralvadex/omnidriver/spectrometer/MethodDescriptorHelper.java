/*
 * Static helpers that build java.beans ParameterDescriptors with optional minimumValue,
 * maximumValue and incrementValue attributes, and that read those attributes back through casts.
 */
package com.ralvadex.omnidriver.spectrometer;

import java.beans.ParameterDescriptor;

public class MethodDescriptorHelper{
	private MethodDescriptorHelper(){}
	
	static public Comparable getMinimumValue(ParameterDescriptor d){
		return (Comparable)d.getValue("minimumValue");
	}
	
	static public Comparable getMaximumValue(ParameterDescriptor d){
		return (Comparable)d.getValue("maximumValue");
	}
	
	static public Number getIncrementValue(ParameterDescriptor d){
		return (Number)d.getValue("incrementValue");
	}
	
	static public ParameterDescriptor createParameterDescriptor(String name){
		ParameterDescriptor p = new ParameterDescriptor();
		p.setName(name);
		p.setHidden(false);
		return p; 
	}

	/**
	 * Null bounds or increments are not stored, so the matching getter returns null for them.
	 * Stored values must be Comparable (bounds) or Number (increment), or the getters throw
	 * ClassCastException.
	 */
	static public ParameterDescriptor createParameterDescriptor(String name, Object min, Object increment, Object max){
		ParameterDescriptor p = createParameterDescriptor(name); 
		if(null != min){
			p.setValue("minimumValue",min);
		}
		if(null != max){
			p.setValue("maximumValue",max);
		}
		if(null != increment){
			p.setValue("incrementValue",increment);
		}
		return p; 
	}
}
