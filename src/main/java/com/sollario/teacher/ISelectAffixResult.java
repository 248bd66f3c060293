/*
 * Callbacks that report a chosen attachment (object, path, type) and other signals.
 */
package com.sollario.teacher;

interface ISelectAffixResult {
	void returnResultPath(Object bitmap, String filePath, int resultType);
	void terminateService();
	void flash();
	void setPlayIvNormal();
}
