/*
 * Serves feature test-count data under /featuretestcount as XML for a grid-and-form client. GET
 * handlers map one path each to one DAO call and pass its Rows or Items straight back. POST
 * handlers give a single DAO the trimmed body text, make it post that content, and then return the
 * rows it reports as modified. The static logger is the only member that outlives a call, because
 * each handler creates its own DAO. Any failure a handler catches is returned as a TemplateUtility
 * failure object inside an ordinary response.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.FeaturetestcountDao;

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
 * Every endpoint builds a new FeaturetestcountDao from the current request's URI and headers and answers
 * in XML.
 */
@Path("/featuretestcount")
public class FeaturetestcountService {

	/**
	 * One static logger for every instance; it records only the generic-exception branches of the
	 * GET handlers.
	 */
	static Log logger = LogFactory.getLog(FeaturetestcountService.class);
	/**
	 * Injected by JAX-RS per request together with header. These two objects are all the GET
	 * handlers give the DAO, so the DAO learns of {id} and query values only from them.
	 */
	@Context	UriInfo uriInfo;
	@Context	HttpHeaders header; 
	
	/**
	 * Lists rows via getFeaturetestcountRows. An AuthenticationException yields a failure Rows
	 * without a log line, and any other exception is logged at info level first and then turned
	 * into a failure Rows the same way.
	 */
	@GET
	@Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getFeaturetestcountRows() {
    	Rows rows = null;
        try {
			rows = new FeaturetestcountDao(uriInfo,header).getFeaturetestcountRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getFeaturetestcountRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Returns form Items. Failures use getFailedItemMessage so the reply still has the Items type
	 * the method declares.
	 */
	@GET
	@Path("/form")
    @Produces(MediaType.APPLICATION_XML)
	public Items getFeaturetestcountForm(){
		Items items = null;
		try {
			items = new FeaturetestcountDao(uriInfo,header).getFeaturetestcountForm();
		} catch (AuthenticationException ae) {
			items = new TemplateUtility().getFailedItemMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getFeaturetestcountRecord()"+e.getMessage());
			items = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}
        return items;
		
	}
	
	/**
	 * Calls getFeaturetestcountRows exactly as /rows does. For GET /featuretestcount/15/record,
	 * the 15 is not a method parameter and reaches the DAO only inside uriInfo.
	 */
	@GET
	@Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getFeaturetestcountRecord() {
    	Rows rows = null;
        try {
			rows = new FeaturetestcountDao(uriInfo,header).getFeaturetestcountRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getFeaturetestcountRecord()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * A GET that calls getFeaturetestcountRowUpdated. The id to update, e.g. 9 in
	 * /featuretestcount/9/update, is available to the DAO only through uriInfo.
	 */
	@GET
	@Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getFeaturetestcountUpdate() {
    	Rows rows = null;
        try {
			rows = new FeaturetestcountDao(uriInfo,header).getFeaturetestcountRowUpdated();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getFeaturetestcountUpdate()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Declares no parameters, so the filter values travel in the URI and reach
	 * getFeaturetestcountByFilter through uriInfo.
	 */
	@GET
	@Path("/filter")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getFeaturetestcountRowsByFilter(    
		) {
	      Rows rows = null;
		  try {
			  rows = new FeaturetestcountDao(uriInfo,header).getFeaturetestcountByFilter();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getFeaturetestcountRowsByFilter()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	/**
	 * Summary rows for the path's {id}. Catching and conversion to a failure Rows match the other
	 * GET handlers.
	 */
	@GET
	@Path("/{id}/summary")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getFeaturetestcountSummaryRows(    
		) {
	      Rows rows = null;
		  try {
			  rows = new FeaturetestcountDao(uriInfo,header).getFeaturetestcountSummaryRows();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getFeaturetestcountRows()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	/**
	 * Deletion is mapped to GET: GET /featuretestcount/4/delete calls
	 * getFeaturetestcountRowDeleted, and a failure still produces a normal response holding a
	 * failure Rows.
	 */
	@GET
	@Path("/{id}/delete")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getFeaturetestcountRowDeleted() {
    	Rows rows = null;
        try {
			rows = new FeaturetestcountDao(uriInfo,header).getFeaturetestcountRowDeleted();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getFeaturetestcountRowDeleted()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Uses the form-encoded body field. setPostXml, postFeaturetestcountContainer and
	 * getFeaturetestcountRowModified share one DAO in that order; a fresh DAO for the later calls
	 * would never have received the XML.
	 */
	@POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFeaturetestcount(@Context UriInfo info,@Context HttpHeaders headers, @FormParam("body") String body) {
		Rows rows = null;
    	try {
    		FeaturetestcountDao dao = new FeaturetestcountDao(info, headers);
			// Trimming turns "\n<data/> " into "<data/>". A request without the body field gives
			// null here, and the resulting NullPointerException is not caught by either clause, so
			// it goes to the JAX-RS runtime.
			dao.setPostXml(body.trim());
			dao.postFeaturetestcountContainer();
			rows = dao.getFeaturetestcountRowModified();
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
	 * Same flow as the form-encoded POST, but the body arrives as a multipart part bound by
	 * Jersey's FormDataParam.
	 */
	@POST
    @Path("/formdata")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFormDataFeaturetestcount(@Context UriInfo info,@Context HttpHeaders headers, @FormDataParam("body") String body) {
		Rows rows = null;
    	try {
    		FeaturetestcountDao dao = new FeaturetestcountDao(info, headers);
			dao.setPostXml(body.trim());
			dao.postFeaturetestcountContainer();
			rows = dao.getFeaturetestcountRowModified();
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
