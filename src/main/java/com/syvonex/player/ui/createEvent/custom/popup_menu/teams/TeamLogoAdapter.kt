/*
 * Shows a list of teams as popup rows, each with the team's name and one of three icon states.
 * Each inflated row gets a Cell holding its views, stored as the row's tag, so a recycled row
 * reuses it instead of finding its views again. The Glide options and both drawables are built
 * once in init and shared by every row.
 */
package com.syvonex.player.ui.createEvent.custom.popup_menu.teams

import android.content.Context
import android.support.graphics.drawable.VectorDrawableCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.syvonex.player.auth.UiUtils
import com.syvonex.player.core.presentation.model.team.Team
import syvonex.socialgoal.R

class TeamLogoAdapter(context: Context, suggestedTeams: List<Team>) : BaseAdapter() {

    private val glideRequestManager: RequestManager
    private val placeholderIcon: VectorDrawableCompat
    private val newTeamIcon: VectorDrawableCompat
    private var teams: List<Team>
    private val requestOptions: RequestOptions
    private val inflater: LayoutInflater

    /**
     * One Cell is created per inflated row and kept as that view's tag, so it lives as long as the
     * row view does.
     */
    private class Cell(view: View) {
        var nameView: TextView
        var teamIcon: ImageView
        var createIconView: ImageView

        init {
            this.nameView = view.findViewById<TextView>(R.id.team_name) as TextView
            this.teamIcon = view.findViewById<ImageView>(R.id.team_icon) as ImageView
            this.createIconView = view.findViewById<ImageView>(R.id.create_team_icon) as ImageView
        }
    }

    init {
        this.teams = suggestedTeams
        glideRequestManager = Glide.with(context)
        this.placeholderIcon = UiUtils.createDrawable(context, R.drawable.icv_team_name_placeholder)
        newTeamIcon = UiUtils.createTintedDrawable(context, R.color.color_primary, R.drawable.icv_create_event_pic_plus)
        // The same dimension is passed for width and height, so every logo is decoded into a
        // square box, and centerInside keeps the whole logo visible; the placeholder shows until
        // loading ends.
        requestOptions = RequestOptions().placeholder(placeholderIcon).override(context.getResources().getDimensionPixelSize(R.dimen.create_event_team_icon_size), context.getResources().getDimensionPixelSize(R.dimen.create_event_team_icon_size)).priority(Priority.NORMAL).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).centerInside()
        this.inflater = context.getSystemService("layout_inflater") as LayoutInflater
    }

    override fun getItem(position: Int): Any {
        return getTeam(position)
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        val team = teams[position]
        val teamName = team.name
        var view = convertView
        val cell: Cell
        // A new row is inflated with its parent for layout params but not attached, because the
        // list attaches the returned view itself.
        if (convertView == null) {
            view = this.inflater.inflate(R.layout.popup_team_item, parent, false)
            cell = Cell(view!!)
            view.setTag(cell)
        } else {
            cell = view!!.getTag() as Cell
        }
        cell.nameView.setText(teamName)
        // A new-team entry gets the tinted plus icon whether or not it has a logo, because this
        // check comes first.
        if (team.newTeamCreation) {
            cell.createIconView.setImageDrawable(newTeamIcon)
            cell.createIconView.setVisibility(View.VISIBLE)
            cell.teamIcon.setVisibility(View.INVISIBLE)
        } else if (team.getSmallestLogo() == null) {
            cell.teamIcon.setVisibility(View.INVISIBLE)
            cell.createIconView.setVisibility(View.INVISIBLE)
        } else {
            cell.teamIcon.setVisibility(View.VISIBLE)
            cell.createIconView.setVisibility(View.INVISIBLE)
            // A recycled row may still have a load running for the team it showed before; clearing
            // it stops that old logo from replacing this row's image.
            glideRequestManager.clear(cell.teamIcon)
            glideRequestManager.load(team.getSmallestLogo()).apply(requestOptions).into(cell.teamIcon)
        }
        return view
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 until getCount(); getItem and
     * getView index the list the same way.
     */
    fun getTeam(position: Int): Team {
        return teams[position]
    }

    override fun getCount(): Int {
        return teams.size
    }
}
