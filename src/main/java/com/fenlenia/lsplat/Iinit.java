/*
 * The single entry point HsPlayerControl calls on the module it loads by reflection.
 */
package com.fenlenia.lsplat;

interface Iinit {
    void init();
}
