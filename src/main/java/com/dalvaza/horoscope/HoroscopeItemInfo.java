/*
 * Holds one constellation's entry: name, title, annotation, the pixel size for its image and two
 * arrays of "a@b" strings built by Horoscope.Parser. Items are ordered by the position
 * ConstellationProphet returns for their names, and Horoscope.getResults sorts by that order.
 */
package com.dalvaza.horoscope;

import com.cydalia.datacenter.ImageAble;
import com.cydalia.util.ConstellationProphet;

public class HoroscopeItemInfo extends ImageAble implements Comparable<HoroscopeItemInfo>{

	int width;
	
	int height;
	
	String Title;
	
	String ConstellationName;
	
	String[] DivineFate;
	
	String[] DivineConstellations;
	
	String Annotation;
	
	String AnnotationTitle;
	
	public int getWidth() {
		return width;
	}

	public void setWidth(int w) {
		width = w;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int h) {
		height = h;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getConstellationName() {
		return ConstellationName;
	}

	public void setConstellationName(String constellationName) {
		ConstellationName = constellationName;
	}

	public String[] getDivineFate() {
		return DivineFate;
	}

	public void setDivineFate(String[] divineFate) {
		DivineFate = divineFate;
	}

	public String[] getDivineConstellations() {
		return DivineConstellations;
	}

	public void setDivineConstellations(String[] divineConstellations) {
		DivineConstellations = divineConstellations;
	}

	public String getAnnotation() {
		return Annotation;
	}

	public void setAnnotation(String annotation) {
		Annotation = annotation;
	}

	public String getAnnotationTitle() {
		return AnnotationTitle;
	}

	public void setAnnotationTitle(String annotationTitle) {
		AnnotationTitle = annotationTitle;
	}

	/**
	 * Drops both arrays after the base class releases its image state.
	 */
	public void Release(){
		super.Release();
		DivineFate = null;
		DivineConstellations = null;
	}
	
	/**
	 * Subtracts the two positions, so a negative result puts this item first; both names go to
	 * tellmeThePosition unchanged, including a null name.
	 */
	@Override
	public int compareTo(HoroscopeItemInfo another) {
		int pos = ConstellationProphet.tellmeThePosition(ConstellationName);
		int anotherPos = ConstellationProphet.tellmeThePosition(another.ConstellationName);
		return pos - anotherPos;
	}
	
}
