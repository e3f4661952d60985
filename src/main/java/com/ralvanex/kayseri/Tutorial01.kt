/*
 * First tutorial page: it inflates its layout and closes the hosting activity when the close label
 * is tapped. newInstance creates it with the given text stored under "msg" in its arguments.
 */
package com.ralvanex.kayseri

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

class Tutorial01 : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.tutorial001, container, false)

        val exit = rootView!!.findViewById<TextView>(R.id.tutorial_close)
        exit.setOnClickListener {
            // activity is null once the fragment is detached, so a late tap then does nothing.
            activity?.finish()
        }
        return rootView
    }

    companion object {
        fun newInstance(text: String): Tutorial01 {

            val f = Tutorial01()
            val b = Bundle()
            b.putString("msg", text)

            f.arguments = b

            return f
        }
    }
}
