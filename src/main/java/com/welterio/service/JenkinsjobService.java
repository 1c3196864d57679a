/*
 * Serves Jenkinsjob data under /jenkinsjob by passing each request to a new JenkinsjobDao. Each
 * GET path maps to one DAO read, form, update, filter, summary or delete call. The two POST paths
 * store the posted XML on the DAO, post it and return the modified rows. Caught exceptions become
 * a TemplateUtility failure Rows or Items carrying the exception message, which is returned in
 * place of the normal result. No state is kept between requests apart from the shared logger.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.JenkinsjobDao;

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
 * Every endpoint builds a new JenkinsjobDao from the current request's URI and headers and answers
 * in XML.
 */
@Path("/jenkinsjob")
public class JenkinsjobService {

	/**
	 * Static, so all instances write to one log; only the catch-all Exception branches use it.
	 */
	static Log logger = LogFactory.getLog(JenkinsjobService.class);
	@Context	UriInfo uriInfo;
	@Context	HttpHeaders header; 
	
	/**
	 * An AuthenticationException gets the failure Rows but is only printed to standard error. Any
	 * other exception is also logged at info level with its message and answered the same way.
	 */
	@GET
	@Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getJenkinsjobRows() {
    	Rows rows = null;
        try {
			rows = new JenkinsjobDao(uriInfo,header).getJenkinsjobRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getJenkinsjobRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * This returns form Items rather than Rows, so its failure path uses getFailedItemMessage
	 * instead of getFailedMessage.
	 */
	@GET
	@Path("/form")
    @Produces(MediaType.APPLICATION_XML)
	public Items getJenkinsjobForm(){
		Items items = null;
		try {
			items = new JenkinsjobDao(uriInfo,header).getJenkinsjobForm();
		} catch (AuthenticationException ae) {
			items = new TemplateUtility().getFailedItemMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getJenkinsjobRecord()"+e.getMessage());
			items = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}
        return items;
		
	}
	
	/**
	 * The {id} segment is not bound to any parameter, and the call is the same getJenkinsjobRows
	 * used by /rows. Any record selection therefore rests on what the DAO reads from uriInfo.
	 */
	@GET
	@Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getJenkinsjobRecord() {
    	Rows rows = null;
        try {
			rows = new JenkinsjobDao(uriInfo,header).getJenkinsjobRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getJenkinsjobRecord()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * This is a GET request that reaches getJenkinsjobRowUpdated. The record id gets to the DAO
	 * only inside uriInfo.
	 */
	@GET
	@Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getJenkinsjobUpdate() {
    	Rows rows = null;
        try {
			rows = new JenkinsjobDao(uriInfo,header).getJenkinsjobRowUpdated();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getJenkinsjobUpdate()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Filter values are not declared as parameters, so getJenkinsjobByFilter can only take them
	 * from uriInfo or header.
	 */
	@GET
	@Path("/filter")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getJenkinsjobRowsByFilter(    
		) {
	      Rows rows = null;
		  try {
			  rows = new JenkinsjobDao(uriInfo,header).getJenkinsjobByFilter();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getJenkinsjobRowsByFilter()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/summary")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getJenkinsjobSummaryRows(    
		) {
	      Rows rows = null;
		  try {
			  rows = new JenkinsjobDao(uriInfo,header).getJenkinsjobSummaryRows();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getJenkinsjobRows()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	/**
	 * Deletion is also reached through a GET, on /{id}/delete, with the id carried in uriInfo.
	 */
	@GET
	@Path("/{id}/delete")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getJenkinsjobRowDeleted() {
    	Rows rows = null;
        try {
			rows = new JenkinsjobDao(uriInfo,header).getJenkinsjobRowDeleted();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getJenkinsjobRowDeleted()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Both POST methods take UriInfo and HttpHeaders as injected parameters rather than using the
	 * fields. Only AuthenticationException and DaoException are caught. A request without a body
	 * field leaves body null, and the NullPointerException from trim then propagates out of this
	 * method.
	 */
	@POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postJenkinsjob(@Context UriInfo info,@Context HttpHeaders headers, @FormParam("body") String body) {
		Rows rows = null;
    	try {
    		JenkinsjobDao dao = new JenkinsjobDao(info, headers);
			// The three calls run in this order on one DAO instance: store the trimmed XML, post
			// it, then read the modified rows back.
			dao.setPostXml(body.trim());
			dao.postJenkinsjobContainer();
			rows = dao.getJenkinsjobRowModified();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch (DaoException e) {
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
        
    }  
	
	/**
	 * This follows the same flow as postJenkinsjob for multipart/form-data, where Jersey's
	 * FormDataParam extracts the body part instead of FormParam.
	 */
	@POST
    @Path("/formdata")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFormDataJenkinsjob(@Context UriInfo info,@Context HttpHeaders headers, @FormDataParam("body") String body) {
		Rows rows = null;
    	try {
    		JenkinsjobDao dao = new JenkinsjobDao(info, headers);
			dao.setPostXml(body.trim());
			dao.postJenkinsjobContainer();
			rows = dao.getJenkinsjobRowModified();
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
