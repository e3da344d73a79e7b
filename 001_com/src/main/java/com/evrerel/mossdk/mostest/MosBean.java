/*
 * Holds one MOS voice-quality result as text: the time and tag of the test, mode, level, sample
 * rate, LQO, the minimum, maximum and average delay, jitter, E-model R value, reference and
 * degraded pitch, estimated sample rate, the reference and degraded values, and the score. Each
 * field is a plain String with a matching getter and setter. No value is parsed or checked, so a
 * caller has to convert numbers itself.
 */
package com.evrerel.mossdk.mostest;

import java.io.Serializable;

public class MosBean implements Serializable{
	
			/**
			 * Fixed so a recompiled class still reads instances serialized before; changing it
			 * makes those streams fail with InvalidClassException, and renaming or retyping a
			 * field below changes the serialized form.
			 */
			private static final long serialVersionUID = 1L;
			/**
			 * Every field starts as null and stays null until its setter is called, so each getter
			 * can return null.
			 */
			private String mosTime;
	                                                     private String mosTag; 
	                                                     
	                                                     private String mosMode;
	                                                     private String mosLevel;
	                                                     private String mosSampleRate;
	                                                     private String mosLQO;
	                                                     private String mosMinDelay;
	                                                     private String mosMaxDelay;
	                                                     private String mosAvgDelay;
	                                                     private String mosJitter;
	                                                     private String mosEModelRValue;
	                                                     private String mosPitchReference;
	                                                     private String mosPitchDegraded;
	                                                     private String mosEstimatedSampleRate;
	                                                     private String mosREFRENCE;
	                                                     private String mosDEGRADED;
	                                                     /**
	                                                      * MosHelper sits in this package, where the simple
	                                                      * name MosBean means this class, so it names the
	                                                      * engine's own bean by its full package name.
	                                                      */
	                                                     private String mosScore;
	public String getMosMode() {
		return mosMode;
	}
	public String getMosScore() {
		return mosScore;
	}
	public void setMosScore(String mosScore) {
		this.mosScore = mosScore;
	}
	public void setMosMode(String mosMode) {
		this.mosMode = mosMode;
	}
	public String getMosLevel() {
		return mosLevel;
	}
	public void setMosLevel(String mosLevel) {
		this.mosLevel = mosLevel;
	}
	public String getMosSampleRate() {
		return mosSampleRate;
	}
	public void setMosSampleRate(String mosSampleRate) {
		this.mosSampleRate = mosSampleRate;
	}
	public String getMosLQO() {
		return mosLQO;
	}
	public void setMosLQO(String mosLQO) {
		this.mosLQO = mosLQO;
	}
	public String getMosMinDelay() {
		return mosMinDelay;
	}
	public void setMosMinDelay(String mosMinDelay) {
		this.mosMinDelay = mosMinDelay;
	}
	public String getMosMaxDelay() {
		return mosMaxDelay;
	}
	public void setMosMaxDelay(String mosMaxDelay) {
		this.mosMaxDelay = mosMaxDelay;
	}
	public String getMosAvgDelay() {
		return mosAvgDelay;
	}
	public void setMosAvgDelay(String mosAvgDelay) {
		this.mosAvgDelay = mosAvgDelay;
	}
	public String getMosJitter() {
		return mosJitter;
	}
	public void setMosJitter(String mosJitter) {
		this.mosJitter = mosJitter;
	}
	public String getMosEModelRValue() {
		return mosEModelRValue;
	}
	public void setMosEModelRValue(String mosEModelRValue) {
		this.mosEModelRValue = mosEModelRValue;
	}
	public String getMosPitchReference() {
		return mosPitchReference;
	}
	public void setMosPitchReference(String mosPitchReference) {
		this.mosPitchReference = mosPitchReference;
	}
	public String getMosPitchDegraded() {
		return mosPitchDegraded;
	}
	public void setMosPitchDegraded(String mosPitchDegraded) {
		this.mosPitchDegraded = mosPitchDegraded;
	}
	public String getMosEstimatedSampleRate() {
		return mosEstimatedSampleRate;
	}
	public void setMosEstimatedSampleRate(String mosEstimatedSampleRate) {
		this.mosEstimatedSampleRate = mosEstimatedSampleRate;
	}
	/**
	 * The spelling mosREFRENCE is the property name used by this getter, by the setter below and
	 * by toString.
	 */
	public String getMosREFRENCE() {
		return mosREFRENCE;
	}
	public void setMosREFRENCE(String mosREFRENCE) {
		this.mosREFRENCE = mosREFRENCE;
	}
	public String getMosDEGRADED() {
		return mosDEGRADED;
	}
	public void setMosDEGRADED(String mosDEGRADED) {
		this.mosDEGRADED = mosDEGRADED;
	}
	public String getMosTime() {
		return mosTime;
	}
	public void setMosTime(String mosTime) {
		this.mosTime = mosTime;
	}
	
	public String getMosTag() {
		return mosTag;
	}
	public void setMosTag(String mosTag) {
		this.mosTag = mosTag;
	}
	
	@Override
	public String toString() {
		// Prints all sixteen fields in declaration order and writes "null" for any field never
		// set. This is for logs only and cannot be parsed back into a bean.
		return "MosBean [mosTime=" + mosTime + ", mosTag=" + mosTag
				+ ", mosMode=" + mosMode + ", mosLevel=" + mosLevel
				+ ", mosSampleRate=" + mosSampleRate + ", mosLQO=" + mosLQO
				+ ", mosMinDelay=" + mosMinDelay + ", mosMaxDelay="
				+ mosMaxDelay + ", mosAvgDelay=" + mosAvgDelay + ", mosJitter="
				+ mosJitter + ", mosEModelRValue=" + mosEModelRValue
				+ ", mosPitchReference=" + mosPitchReference
				+ ", mosPitchDegraded=" + mosPitchDegraded
				+ ", mosEstimatedSampleRate=" + mosEstimatedSampleRate
				+ ", mosREFRENCE=" + mosREFRENCE + ", mosDEGRADED="
				+ mosDEGRADED + ", mosScore=" + mosScore + "]";
	}
	
	
	
}
