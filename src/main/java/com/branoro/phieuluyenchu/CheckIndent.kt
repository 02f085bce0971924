/*
 * Keeps two tables of per-character float offsets, one for the 4-li grid and one for the 5-li
 * grid, and turns a comma-separated list of characters into a list of those offsets. The init
 * block fills both tables before the secondary constructor stores the two flags. getArrayHieuChinh
 * splits its input and hands each piece to searchChar. searchChar reads isLuoi5Li on every call to
 * pick a table, then scans it in order. It returns the first matching value, or 0f when nothing
 * matches.
 */
package com.branoro.phieuluyenchu

class CheckIndent {
    /**
     * Each entry is a map holding a single character and its offset, and the entries form an
     * ordered list. searchChar therefore scans the list, and for a key that appears twice, such as
     * "G" or "C", the earlier entry wins. Every value is zero or negative.
     */
    var arrChu4Li: ArrayList<HashMap<String, Float>> = arrayListOf()
    /**
     * This table is laid out like arrChu4Li but lists only lowercase letters. In 5-li mode, every
     * uppercase key therefore falls through to 0f.
     */
    var arrChu5Li: ArrayList<HashMap<String, Float>> = arrayListOf()
    var chuHoaKieu2: Boolean = false
    /**
     * searchChar reads this flag on each call, so changing it later switches tables for all
     * following lookups.
     */
    var isLuoi5Li: Boolean = false
    // constructor
    init {
        // khởi tạo mảng ánh xạ cỡ chữ 4 li
        arrChu4Li.add(hashMapOf("a" to 0f))
        arrChu4Li.add(hashMapOf("ă" to 0f))
        arrChu4Li.add(hashMapOf("â" to 0f))
        arrChu4Li.add(hashMapOf("b" to -0.125f))
        arrChu4Li.add(hashMapOf("c" to 0f))
        arrChu4Li.add(hashMapOf("d" to 0f))
        arrChu4Li.add(hashMapOf("đ" to 0f))
        arrChu4Li.add(hashMapOf("e" to 0f))
        arrChu4Li.add(hashMapOf("ê" to 0f))
        arrChu4Li.add(hashMapOf("g" to 0f))
        arrChu4Li.add(hashMapOf("h" to -0.125f))
        arrChu4Li.add(hashMapOf("i" to -0.125f))
        arrChu4Li.add(hashMapOf("k" to -0.125f))
        arrChu4Li.add(hashMapOf("l" to -0.14f))
        arrChu4Li.add(hashMapOf("m" to -0.25f))
        arrChu4Li.add(hashMapOf("n" to -0.25f))
        arrChu4Li.add(hashMapOf("o" to 0f))
        arrChu4Li.add(hashMapOf("ô" to 0f))
        arrChu4Li.add(hashMapOf("ơ" to 0f))
        arrChu4Li.add(hashMapOf("p" to -0.125f))
        arrChu4Li.add(hashMapOf("q" to 0f))
        arrChu4Li.add(hashMapOf("r" to -0.15f))
        arrChu4Li.add(hashMapOf("s" to 0f))
        arrChu4Li.add(hashMapOf("t" to -0.12f))
        arrChu4Li.add(hashMapOf("u" to -0.13f))
        arrChu4Li.add(hashMapOf("ư" to -0.13f))
        arrChu4Li.add(hashMapOf("v" to 0f))
        arrChu4Li.add(hashMapOf("x" to 0f))
        arrChu4Li.add(hashMapOf("y" to -0.125f))
        arrChu4Li.add(hashMapOf("A" to 0f))
        arrChu4Li.add(hashMapOf("Ă" to 0f))
        arrChu4Li.add(hashMapOf("Â" to 0f))
        arrChu4Li.add(hashMapOf("B" to 0f))
        arrChu4Li.add(hashMapOf("C" to 0f))
        arrChu4Li.add(hashMapOf("D" to 0f))
        arrChu4Li.add(hashMapOf("Đ" to 0f))
        arrChu4Li.add(hashMapOf("E" to 0f))
        arrChu4Li.add(hashMapOf("Ê" to 0f))
        arrChu4Li.add(hashMapOf("G" to 0f))
        arrChu4Li.add(hashMapOf("G" to 0f))
        arrChu4Li.add(hashMapOf("I" to 0f))
        arrChu4Li.add(hashMapOf("J" to 0f))
        arrChu4Li.add(hashMapOf("K" to 0f))
        arrChu4Li.add(hashMapOf("M" to 0f))
        arrChu4Li.add(hashMapOf("N" to 0f))
        arrChu4Li.add(hashMapOf("O" to 0f))
        arrChu4Li.add(hashMapOf("Ô" to 0f))
        arrChu4Li.add(hashMapOf("Ơ" to 0f))
        arrChu4Li.add(hashMapOf("P" to 0f))
        arrChu4Li.add(hashMapOf("Q" to 0f))
        arrChu4Li.add(hashMapOf("R" to 0f))
        arrChu4Li.add(hashMapOf("S" to 0f))
        arrChu4Li.add(hashMapOf("T" to 0f))
        arrChu4Li.add(hashMapOf("U" to 0f))
        arrChu4Li.add(hashMapOf("Ư" to 0f))
        arrChu4Li.add(hashMapOf("V" to 0f))
        arrChu4Li.add(hashMapOf("C" to 0f))
        arrChu4Li.add(hashMapOf("Y" to 0f))
        // khởi tạo mảng ánh xạ cỡ chữ 5 li
        arrChu5Li.add(hashMapOf("a" to 0f))
        arrChu5Li.add(hashMapOf("ă" to 0f))
        arrChu5Li.add(hashMapOf("â" to 0f))
        arrChu5Li.add(hashMapOf("b" to -0.11f))
        arrChu5Li.add(hashMapOf("c" to 0f))
        arrChu5Li.add(hashMapOf("d" to 0f))
        arrChu5Li.add(hashMapOf("đ" to 0f))
        arrChu5Li.add(hashMapOf("e" to 0f))
        arrChu5Li.add(hashMapOf("ê" to 0f))
        arrChu5Li.add(hashMapOf("g" to 0f))
        arrChu5Li.add(hashMapOf("h" to -0.11f))
        arrChu5Li.add(hashMapOf("i" to -0.11f))
        arrChu5Li.add(hashMapOf("k" to -0.11f))
        arrChu5Li.add(hashMapOf("l" to -0.115f))
        arrChu5Li.add(hashMapOf("m" to -0.2f))
        arrChu5Li.add(hashMapOf("n" to -0.2f))
        arrChu5Li.add(hashMapOf("o" to 0f))
        arrChu5Li.add(hashMapOf("ô" to 0f))
        arrChu5Li.add(hashMapOf("ơ" to 0f))
        arrChu5Li.add(hashMapOf("p" to -0.1f))
        arrChu5Li.add(hashMapOf("q" to 0f))
        arrChu5Li.add(hashMapOf("r" to -0.13f))
        arrChu5Li.add(hashMapOf("s" to 0f))
        arrChu5Li.add(hashMapOf("t" to -0.1f))
        arrChu5Li.add(hashMapOf("u" to -0.1f))
        arrChu5Li.add(hashMapOf("ư" to -0.1f))
        arrChu5Li.add(hashMapOf("v" to 0f))
        arrChu5Li.add(hashMapOf("x" to 0f))
        arrChu5Li.add(hashMapOf("y" to -0.11f))
    }
    /**
     * This class has no primary constructor, so the init block runs before this body. Both tables
     * are full before the flags are assigned.
     */
    constructor(chuHoaKieu2: Boolean, isLuoi5Li: Boolean) {
        this.chuHoaKieu2 = chuHoaKieu2
        this.isLuoi5Li = isLuoi5Li
    }

    /**
     * The match is exact and case-sensitive, and multi-character or unknown keys give 0f. For
     * example, "m" gives -0.25f on the 4-li grid and -0.2f on the 5-li grid, while "A" gives 0f on
     * the 5-li grid.
     */
    fun searchChar(key: String): Float {
        if(isLuoi5Li) {
            // trường hợp tập viết luoi 5li
            arrChu5Li.forEach {
                // The forEach calls are inline, so this return leaves searchChar itself, not just
                // the lambda.
                it.forEach { (k, v) ->
                    if(k == key) return v
                }
            }
        } else {
            // trường hợp tập viết luoi 4li
            arrChu4Li.forEach {
                it.forEach { (k, v) ->
                    if(k == key) return v
                }
            }
        }

        return 0f
    }

    /**
     * The result has one value per comma-separated piece, in the same order. For example, "b, m
     * ,x" on the 4-li grid gives [-0.125, -0.25, 0.0]. An empty string still splits into one empty
     * piece and gives [0.0], and a trailing comma adds an extra 0f.
     */
    fun getArrayHieuChinh(lstString: String): ArrayList<Float> {
        var arrResult = arrayListOf<Float>()
        // lay lstString
        val arrString = lstString.split(",")
        arrString.forEach {
            arrResult.add(searchChar(it.trim()))
        }

        return arrResult
    }
}
