/*
 * Exposes campaigngift records as XML under /campaigngift: GET endpoints list, filter, summarise,
 * update, delete and describe the form, and two POST endpoints accept an XML body in urlencoded or
 * multipart form. None of the GET handlers declares parameters, so record ids and query values
 * reach CampaigngiftDao only through the injected UriInfo. The instances share only the static
 * logger. Any caught failure is answered with a Rows or Items built by TemplateUtility from the
 * exception message instead of an error status.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.CampaigngiftDao;

import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Every endpoint builds a new CampaigngiftDao from the current request's URI and headers and answers
 * in XML.
 */
@Path("/campaigngift")
public class CampaigngiftService {

	/**
	 * One logger for the class. It records only the non-authentication failures, at info level,
	 * with the exception message appended.
	 */
	static Log logger = LogFactory.getLog(CampaigngiftService.class);
	/**
	 * Request-scoped context filled in by the JAX-RS runtime; these two fields are the only input
	 * the GET endpoints pass on.
	 */
	@Context	UriInfo uriInfo;
	@Context	HttpHeaders header; 
	
	/**
	 * Lists all rows through getCampaigngiftRows. A null result from the Dao would be returned as
	 * is, because rows is only replaced inside the catch blocks.
	 */
	@GET
	@Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getCampaigngiftRows() {
    	Rows rows = null;
        try {
			rows = new CampaigngiftDao(uriInfo,header).getCampaigngiftRows();
		} catch (AuthenticationException ae) {
			// Authentication problems get the same failure Rows as other errors but are not
			// logged, because this branch is matched before the catch of Exception.
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getCampaigngiftRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * The form description is typed as Items, so its failure replies come from
	 * getFailedItemMessage instead of getFailedMessage.
	 */
	@GET
	@Path("/form")
    @Produces(MediaType.APPLICATION_XML)
	public Items getCampaigngiftForm(){
		Items items = null;
		try {
			items = new CampaigngiftDao(uriInfo,header).getCampaigngiftForm();
		} catch (AuthenticationException ae) {
			items = new TemplateUtility().getFailedItemMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getCampaigngiftRecord()"+e.getMessage());
			items = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}
        return items;
		
	}
	
	/**
	 * Delegates to getCampaigngiftRows exactly as /rows does; the {id} in the path is not bound to
	 * a parameter and reaches the Dao only through uriInfo.
	 */
	@GET
	@Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getCampaigngiftRecord() {
    	Rows rows = null;
        try {
			rows = new CampaigngiftDao(uriInfo,header).getCampaigngiftRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getCampaigngiftRecord()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * An update reached by HTTP GET; no form or body is read, so whatever the Dao applies comes
	 * from the URI and headers it was built with.
	 */
	@GET
	@Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getCampaigngiftUpdate() {
    	Rows rows = null;
        try {
			rows = new CampaigngiftDao(uriInfo,header).getCampaigngiftRowUpdated();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getCampaigngiftUpdate()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Filter values are left in the request URI for the Dao to use; this method only wraps the
	 * call in error handling.
	 */
	@GET
	@Path("/filter")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getCampaigngiftRowsByFilter(    
		) {
	      Rows rows = null;
		  try {
			  rows = new CampaigngiftDao(uriInfo,header).getCampaigngiftByFilter();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getCampaigngiftRowsByFilter()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	/**
	 * Per-id summary rows, with the same split between unlogged authentication failures and logged
	 * general failures.
	 */
	@GET
	@Path("/{id}/summary")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getCampaigngiftSummaryRows(    
		) {
	      Rows rows = null;
		  try {
			  rows = new CampaigngiftDao(uriInfo,header).getCampaigngiftSummaryRows();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getCampaigngiftRows()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	/**
	 * Deletion through GET, returning the Rows the Dao produces after removing the {id} row.
	 */
	@GET
	@Path("/{id}/delete")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getCampaigngiftRowDeleted() {
    	Rows rows = null;
        try {
			rows = new CampaigngiftDao(uriInfo,header).getCampaigngiftRowDeleted();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getCampaigngiftRowDeleted()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Takes the XML payload from a urlencoded field called body; context objects arrive as
	 * parameters rather than through the injected fields.
	 */
	@POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postCampaigngift(@Context UriInfo info,@Context HttpHeaders headers, @FormParam("body") String body) {
		Rows rows = null;
    	try {
    		CampaigngiftDao dao = new CampaigngiftDao(info, headers);
			// A missing body field makes body null, and trim then throws a NullPointerException
			// that no catch here handles. Otherwise surrounding whitespace is removed before the
			// Dao stores the XML.
			dao.setPostXml(body.trim());
			// The call order is fixed: store the XML, post it, then read the modified row from
			// this same dao instance.
			dao.postCampaigngiftContainer();
			rows = dao.getCampaigngiftRowModified();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch (DaoException e) {
			// Anything thrown other than AuthenticationException or DaoException is not caught
			// here and propagates out of the method.
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
        
    }  
	
	/**
	 * Same flow as postCampaigngift, with the body field read from a multipart/form-data part
	 * using Jersey's FormDataParam.
	 */
	@POST
    @Path("/formdata")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFormDataCampaigngift(@Context UriInfo info,@Context HttpHeaders headers, @FormDataParam("body") String body) {
		Rows rows = null;
    	try {
    		CampaigngiftDao dao = new CampaigngiftDao(info, headers);
			dao.setPostXml(body.trim());
			dao.postCampaigngiftContainer();
			rows = dao.getCampaigngiftRowModified();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch (DaoException e) {
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
        
    }  
	 
}
