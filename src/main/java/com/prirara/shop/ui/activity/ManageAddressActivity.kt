/*
 * Adds a new shipping address or edits an existing one, depending on whether an AddressItem extra
 * was passed. The form state lives in the private fields, which the field and picker listeners
 * fill and the submit handler reads. Areas come from a bundled JSON asset, loaded into three
 * index-aligned lists that feed a cascading picker. Labels arrive asynchronously from the
 * presenter into a flow layout that allows one selection. A successful add or update posts an
 * EventBus event and closes the screen.
 */
package com.prirara.shop.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CompoundButton
import android.widget.Toast

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.dratetix.base.entity.EventBean
import com.dratetix.base.util.AssetsUtil
import com.prirara.shop.R
import com.prirara.shop.adapter.TagAdapter
import com.prirara.shop.entity.TagBeen
import com.prirara.shop.entity.address.AddressItem
import com.prirara.shop.entity.address.LocalBean
import com.prirara.shop.extends_.init
import com.prirara.shop.mvp.baseview.BaseMVPActivity
import com.prirara.shop.mvp.contract.ManageAddressContract
import com.prirara.shop.mvp.presenter.ManageAddressPresenterImpl
import com.prirara.shop.util.AppUtil
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagFlowLayout

import kotlinx.android.synthetic.main.activity_address_manage.*

import org.greenrobot.eventbus.EventBus
import org.json.JSONArray

@SuppressLint("SetTextI18n")
class ManageAddressActivity : BaseMVPActivity(),ManageAddressContract.View {

    companion object {
        /**
         * Passing null opens the screen in add mode. Passing an item opens it in edit mode with
         * the form prefilled from that item.
         */
        fun startThis(context: Context, item: AddressItem?) {
            val intent = Intent(context.applicationContext, ManageAddressActivity::class.java)
            intent.putExtra("item", item)
            context.startActivity(intent)
        }
    }

    override val mPresenter by lazy { ManageAddressPresenterImpl(this) }

    private var consignee: String? = null
    private var phone: String?= null
    private var address: String? = null
    /**
     * Holds the id of the last-level area only. It is set from the edited item or from the picker,
     * and the submit handler force-unwraps it after validation.
     */
    private var areaId: String? = null
    private var isDefault: Boolean = false
    /**
     * These are set from the edited item or by a tag click, and cleared on submit when no tag is
     * selected.
     */
    private var labelId: Int? = null
    private var labelName: String? = null

    /**
     * When this is non-null the screen is in edit mode, and its id is sent with the update
     * request.
     */
    private var item: AddressItem? = null

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
       titleTb.init(this)
        item = intent?.getParcelableExtra("item")

        if (item != null) {
            cedtName.setText(item!!.consignee)
            cedtPhone.setText(item!!.phone)
            tvAddress.text = item!!.areaName
            cedtDetailsAddress.setText(item!!.address)
            rtvAdd.isEnabled = true
            areaId = item!!.areaId
            cbDefault.isChecked = item!!.isDefault
            isDefault = item!!.isDefault
            labelName = item!!.labelName
            labelId = item!!.labelId
        }

        // This must run before the area row can be tapped, because it fills the picker's data.
        initLocalData()

        llAddress.setOnClickListener{
            closeKeyBord()
            pvOptions.show()
        }

        mTagFlowLayout.setOnTagClickListener(object : TagFlowLayout.OnTagClickListener{
            override fun onTagClick(view: View?, position: Int, parent: FlowLayout?): Boolean {
                // The click records the clicked tag even when the tap deselects it, so the submit
                // handler checks the real selection afterwards.
                labelName = tagList[position].labelName
                labelId = tagList[position].id
                return true
            }
        })

        // One label per address
        mTagFlowLayout.maxSelectCount = 1
        mTagFlowLayout.adapter = tagAdapter

        cbDefault.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(p0: CompoundButton?, p1: Boolean) {
                isDefault = p1
            }
        })

        rtvAdd.setOnClickListener{
            consignee = cedtName.text.toString()
            phone = cedtPhone.text.toString()
            address = cedtDetailsAddress.text.toString()
            // When the tap deselected the last tag, labelId and labelName still hold that tag, so
            // an empty selection resets them to null here.
            if (mTagFlowLayout.selectedList.isEmpty()){
                labelId = null
                labelName = null
            }

            // An empty message means the input passed validation. The `!!` below rely on that; in
            // particular, areaId stays null until an item or the picker sets it.
            val errorMsg = AppUtil.addAddressJudge(consignee, phone, address, areaId)
            if (TextUtils.isEmpty(errorMsg)){
                if (item == null){
                    mPresenter.pAdd(consignee!!,phone!!,address!!,areaId!!,isDefault,labelName,labelId)
                }else{
                    mPresenter.pUpdate(item!!.id.toString(),consignee!!,phone!!,address!!,areaId!!,isDefault,labelName,labelId)
                }

            }else{
                Toast.makeText(this, errorMsg,Toast.LENGTH_SHORT).show()
            }

        }

        // The adapter is already attached, so the labels that arrive in vLable show up without
        // further wiring.
        mPresenter.pGetLable()


    }

    private val pvOptions: OptionsPickerView<LocalBean> by lazy {
        OptionsPickerBuilder(this, object : OnOptionsSelectListener{
            override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                // The shown text joins the names of all three levels. For picks (0, 1, 2) it is
                // options1Items[0] + options2Items[0][1] + options3Items[0][1][2]. Only that last
                // entry's id is stored.
                tvAddress.text = options1Items[options1].name +
                                 options2Items[options1][options2].name +
                                 options3Items[options1][options2][options3].name
                areaId = options3Items[options1][options2][options3].id.toString()
            }

        }).setTitleText("")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .build<LocalBean>()
    }

    /**
     * These lists are index-aligned. options2Items[i] holds the children of options1Items[i], and
     * options3Items[i][j] holds the children of options2Items[i][j].
     */
    private val options1Items by lazy { mutableListOf<LocalBean>() }
    private val options2Items by lazy { mutableListOf<MutableList<LocalBean>>() }
    private val options3Items by lazy { mutableListOf<MutableList<MutableList<LocalBean>>>() }

    /**
     * area.json is expected to be an array of objects with id, name and a children array, nested
     * three levels deep. A missing key throws JSONException, while an empty children array gives
     * an empty sublist, which keeps the indexes aligned.
     */
    private fun initLocalData() {
        val jsonString = AssetsUtil.getJson("area.json",this)
        val jsonArray = JSONArray(jsonString)
        for (i in 0 until jsonArray.length()) {
            val objects = jsonArray.getJSONObject(i)

            val item1 = LocalBean()
            item1.id = objects.getInt("id")
            item1.name = objects.getString("name")

            options1Items.add(item1)

            // A new list is made for each first-level entry, so every province keeps its own
            // children.
            val option2Item by lazy { mutableListOf<LocalBean>() } // 二级Bean
            val option3Item by lazy { mutableListOf<MutableList<LocalBean>>() } // 三级

            val children = objects.getJSONArray("children")

            for (j in 0 until children.length()) {
                val item = LocalBean()
                val childrenObject = children.getJSONObject(j)
                item.id = childrenObject.getInt("id")
                item.name = childrenObject.getString("name")

                option2Item.add(item)

                val option3A = mutableListOf<LocalBean>() // 必须每遍历一次都重新new 一下.因为一条数据都是新的

                val children2 = childrenObject.getJSONArray("children")

                for (n in 0 until children2.length()) {
                    val item2 = LocalBean()
                    val children2Object = children2.getJSONObject(n)
                    item2.id = children2Object.getInt("id")
                    item2.name = children2Object.getString("name")
                    option3A.add(item2)
                }
                option3Item.add(option3A)
            }
            options2Items.add(option2Item)
            options3Items.add(option3Item)
        }
        // This is the first access to pvOptions, so the picker is built here.
        pvOptions.setPicker(options1Items,options2Items,options3Items)
    }

    /**
     * The adapter holds this same list instance, so vLable changes its contents in place rather
     * than replacing it.
     */
    private val tagList by lazy { mutableListOf<TagBeen.Body>() }

    private val tagAdapter by lazy { TagAdapter(this,tagList) }

    override fun vAdd() {
        EventBus.getDefault().post(EventBean(EventBean.EVENT_ADDRESS_ADD))
        finish()
    }

    /**
     * Posts the same event as vAdd, so subscribers refresh the same way after either an add or an
     * edit.
     */
    override fun vUpdate() {
        EventBus.getDefault().post(EventBean(EventBean.EVENT_ADDRESS_ADD))
        finish()
    }

    /**
     * Replaces all the labels with the server's list and then redraws the flow layout.
     */
    override fun vLable(tabBeen: TagBeen) {
        tagList.clear()
        tagList.addAll(tabBeen.body)
        tagAdapter.notifyDataChanged()
    }

    override fun netOverride() {
    }

    override fun layoutId(): Int = R.layout.activity_address_manage

    override fun statusBarColorId(): Int {
        return R.color.main_color
    }
}
