/*
 * Holds one integer score, bound by the Column annotation to column A.
 */
package com.misalix.spinner;

import com.smilerlee.util.lcsv.Column;

public class RankItem {
	@Column(name = "A")
	public int score;
}
