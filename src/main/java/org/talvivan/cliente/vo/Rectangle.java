/*
 * Stamp position and size, fixed at construction because there are no setters; its getters become
 * the x, y, width and height keys of the JSON sent with a stamped PDF.
 */
package org.talvivan.cliente.vo;

import java.io.Serializable;

/**
 * Posición y tamaño del sello en el documento.
 */
public class Rectangle implements Serializable {

	private static final long serialVersionUID = 1L;

	private int x;

	private int y;

	private int width;

	private int height;

	public Rectangle(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
