/*
 * Shows the fullscreen main menu as three grids of picture tiles, each backed by its own
 * ItemsAdapter over a fixed ItemMenu list built in onCreate. Tapping a tile starts a play screen
 * chosen by the tile's razdel string. onCreate also initialises MyApp.Prefs, calls MyApp.iAds.Load
 * unless MyApp.billing.rekOff is set, and queries purchases to update that flag and the stored
 * preference. Leaving by back press or by destruction starts ExitActivity.
 */
package com.lorvavo.riddles

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity() {

    /**
     * Tile data for gvItems, gvItems2 and gvItems3 in that order, filled in onCreate.
     */
    var itemsList=ArrayList<ItemMenu>()
    var itemsList2=ArrayList<ItemMenu>()
    var itemsList3=ArrayList<ItemMenu>()

    var adapter: ItemsAdapter? = null
    var adapter2: ItemsAdapter? = null
    var adapter3: ItemsAdapter? = null

    private var loadads=false

    /**
     * ExitActivity is started whenever this activity is destroyed, before the superclass teardown
     * runs.
     */
    override fun onDestroy() {
        startActivity(Intent(this@MainActivity, ExitActivity::class.java))
        super.onDestroy()
    }

    override fun onResume() {
        // The status bar is hidden again on every resume: API 30 and above use the
        // WindowInsetsController, older versions use the deprecated fullscreen flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.decorView.windowInsetsController!!.hide(WindowInsets.Type.statusBars())
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        }
        super.onResume()
    }

    /**
     * super is not called, so back does not finish this activity; ExitActivity is started on top
     * instead.
     */
    override fun onBackPressed() {
        startActivity(Intent(this@MainActivity, ExitActivity::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.FullscreenTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.menu_activity)
        // Initialised before the purchase callback below writes through Prefs.RekOff.
        MyApp.Prefs.init(this@MainActivity)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.decorView.windowInsetsController!!.hide(WindowInsets.Type.statusBars())
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        }
        // Empty names leave only the drawable visible; the razdel string is later sent as the
        // "razd" extra.
        itemsList.add(ItemMenu("",R.drawable.menu1,"t"))
        itemsList.add(ItemMenu("",R.drawable.menu2,"animal"))
        itemsList.add(ItemMenu("",R.drawable.menu3,"all"))

        itemsList2.add(ItemMenu("",R.drawable.menu4,"obman"))
        itemsList2.add(ItemMenu("",R.drawable.menu5,"transport"))
        itemsList2.add(ItemMenu("",R.drawable.menu6,"mir"))
        itemsList2.add(ItemMenu("",R.drawable.menu7,"nature"))

        itemsList3.add(ItemMenu("",R.drawable.menu8,"ger"))
        itemsList3.add(ItemMenu("",R.drawable.menu9,"profs"))
        itemsList3.add(ItemMenu("",R.drawable.menu10,"eda"))

        adapter= ItemsAdapter(this, itemsList)
        adapter2= ItemsAdapter(this, itemsList2)
        adapter3= ItemsAdapter(this, itemsList3)

        val gridview = findViewById<GridView>(R.id.gvItems)
        gridview.adapter=adapter

        val gridview2 = findViewById<GridView>(R.id.gvItems2)
        gridview2.adapter=adapter2
        val gridview3 = findViewById<GridView>(R.id.gvItems3)
        gridview3.adapter=adapter3

        // This reads rekOff before the purchase query below is even issued, so that query's answer
        // only affects later checks.
        if(!MyApp.billing.rekOff){
            MyApp.iAds.Load(this)
        }

        // Each purchase overwrites both the stored preference and the in-memory flag, so the last
        // purchase in the list decides and an empty list changes nothing. Example: [purchased with
        // "rek_off", pending] ends with rekOff false.
        MyApp.billing.mBillingClient!!.queryPurchasesAsync("rek_off") { billingResult, list ->

            if(list.isNotEmpty()){
                for(purchase in list){
                    // Both conditions must hold, state 1 and "rek_off" among the skus; anything
                    // else clears the flag.
                    if(purchase.purchaseState==1 && purchase.skus.contains("rek_off")){
                        MyApp.Prefs.RekOff(true,this)
                        MyApp.billing.rekOff=true
                    }else{
                        MyApp.Prefs.RekOff(false,this)
                        MyApp.billing.rekOff=false
                    }
                }
            }
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
    }

    /**
     * The context is kept to get the inflater and to start activities from tile clicks.
     */
    class ItemsAdapter(context: Context, itemsList: ArrayList<ItemMenu>): BaseAdapter(){
        var itemsList= ArrayList<ItemMenu>()
        var context: Context?

        init {
            this.context=context
            this.itemsList=itemsList
        }

        override fun getCount(): Int {
            return itemsList.size
        }

        override fun getItem(position: Int): Any {
            return itemsList[position]
        }

        /**
         * Ids are simply the positions.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * A new menuitem row is inflated on every call without reusing convertView, then image and
         * caption are filled and the click is set on gadjetlayout. The !! throw only if image or
         * name was set to null after construction.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val item=getItem(position) as ItemMenu
            val inflater=context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val rowItem=inflater.inflate(R.layout.menuitem,null)

            val imageView=rowItem.findViewById<ImageView>(R.id.imgView1)
            imageView.setImageResource(item.image!!)
            val textView=rowItem.findViewById<TextView>(R.id.textView2)
            textView.text=item.name!!
             val gadjetlayout = rowItem.findViewById<RelativeLayout>(R.id.gadjetlayout)
            gadjetlayout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Only razdel "t" opens PlayActivity; any other value, such as "animal", opens
                    // PlayTextActivity, and both receive it as "razd".
                    if(item.razdel=="t"){
                        val i = Intent(parent!!.context, PlayActivity::class.java)
                        i.putExtra("razd", item.razdel)
                        context!!.startActivity(i)
                    }else{
                        val i = Intent(parent!!.context, PlayTextActivity::class.java)
                        i.putExtra("razd", item.razdel)
                        context!!.startActivity(i)
                    }
                }
            }
            )
            return rowItem
        }

    }

}
