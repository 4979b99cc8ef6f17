package androidx.lifecycle

class n0_2 : q0_2()
